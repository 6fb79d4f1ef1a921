// Stand-in for the Weex host's WXSDKInstance (not served by any registry): the page instance that
// modules reach through mWXSDKInstance. No JavaScript runs here, so global events are logged.
package com.taobao.weex;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class WXSDKInstance {

    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.d("WXSDKInstance", "global event " + eventName + " " + params);
    }
}
