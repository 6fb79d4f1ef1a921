// Stand-in for the Weex host's WXSDKEngine (not served by any registry): only the module base that
// this library extends.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

    /** A module that the host destroys with its instance. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
