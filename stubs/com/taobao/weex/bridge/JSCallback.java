// Stand-in for the Weex host's JSCallback (not served by any registry): a JavaScript function that
// the host hands to a module; the host implements it.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Calls the function once; the host then drops it. */
    void invoke(Object data);

    /** Calls the function and keeps it for later calls. */
    void invokeAndKeepAlive(Object data);
}
