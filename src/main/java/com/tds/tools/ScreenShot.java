/*
 * Reports screenshots to Weex JavaScript as a global event. start() creates a ScreenShotListener
 * for the instance's context and starts it. Each path it reports is wrapped as {"img": path} and
 * fired as the global event "ScreenShot". The one listener field is shared by start(), stop() and
 * destroy(), so tearing the module down stops listening.
 */
package com.tds.tools;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.tds.tools.screenshot.ScreenShotListener;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class ScreenShot extends WXSDKEngine.DestroyableModule {

    // Set by start(). stop() stops this listener but leaves the reference in place.
    ScreenShotListener listener;

    @JSMethod(uiThread = true)
    public void start() {
        Log.d("ScreenShot", "开始执行");
        // A listener from an earlier start is stopped, so stop() and destroy() end every one.
        stop();
        listener = ScreenShotListener.newInstance(mWXSDKInstance.getContext());
        listener.setListener(path -> {
            JSONObject params = new JSONObject();
            params.put("img", path);
            Log.d("ScreenShot", "原生触发回调: " + path);
            mWXSDKInstance.fireGlobalEventCallback("ScreenShot", params);
        });
        listener.startListen();
        Log.d("ScreenShot", "startScreenShotListener");
    }


    @JSMethod(uiThread = true)
    public void stop() {
        if (listener != null) {
            listener.stopListen();
        }
    }

    @Override
    public void destroy() {
        stop();
    }
}
