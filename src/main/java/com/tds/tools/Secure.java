/*
 * Weex module for screen security and file picking. It sets or clears FLAG_SECURE on the hosting
 * Activity's window. It keeps one screenshot listener per context in a map, and each reported path
 * goes to a JavaScript callback that stays alive. chooseFile opens SelectFileActivity;
 * onActivityResult later hands the picked File back through the callback stored by that call. Both
 * the window flags and chooseFile need the instance context to be an Activity; otherwise they only
 * log.
 */
package com.tds.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tds.tools.screenshot.ScreenShotListener;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class Secure extends WXModule {

    // Keyed by the context's hashCode, so each context has at most one active listener, found
    // again by stopScreenShotListener.
    private final HashMap<Integer, ScreenShotListener> screenShotListeners = new HashMap<>();

    @JSMethod(uiThread = true)
    public void setActivitySecure() {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            Log.d("setActivitySecure", "set activity FLAG_SECURE");
        } else {
            Log.d("setActivitySecure", "context type illegal " + context.getClass().getSimpleName());
        }
    }

    @JSMethod(uiThread = true)
    public void clearActivitySecure() {
        Context context = mWXSDKInstance.getContext();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            Log.d("clearActivitySecure", "clear activity FLAG_SECURE");
        } else {
            Log.d("clearActivitySecure", "context type illegal " + context.getClass().getSimpleName());
        }
    }

    @JSMethod(uiThread = true)
    public void startScreenShotListener(JSCallback callback) {
        Log.d("截屏监听", "注册回调");
        Context context = mWXSDKInstance.getContext();
        ScreenShotListener listener = ScreenShotListener.newInstance(context);
        listener.setListener(path -> {
            JSONObject params = new JSONObject();
            params.put("img", path);
            Log.d("截屏监听", "原生触发回调: " + path);
            callback.invokeAndKeepAlive(params);
        });
        listener.startListen();
        // A second start from the same context replaces the map entry for that context and stops
        // the listener it held.
        ScreenShotListener replaced = screenShotListeners.put(context.hashCode(), listener);
        if (replaced != null) {
            replaced.stopListen();
        }
        Log.d("截屏监听", "startScreenShotListener");
    }


    @JSMethod(uiThread = true)
    public void stopScreenShotListener() {
        Log.d("截屏监听", "开始停止回调");
        Context context = mWXSDKInstance.getContext();
        ScreenShotListener listener = screenShotListeners.remove(context.hashCode());
        Log.d("截屏监听", "回调移除");
        if (listener != null) {
            listener.stopListen();
        }
        Log.d("截屏监听", "stopScreenShotListener");
    }


    public void log(String msg) {
        Log.d("测试", msg);
    }


    private static final int REQ_UNICORN_FILE = 10929;
    // Held between chooseFile and onActivityResult; a later chooseFile call replaces it.
    private JSCallback chooseFileCallback;

    @JSMethod(uiThread = true)
    public void chooseFile(JSONObject options, JSCallback chooseFileCallback) {
        this.chooseFileCallback = chooseFileCallback;
        Context context = mWXSDKInstance.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            ArrayList<String> filterList = new ArrayList<>();
            // The loop expects options to carry a "filter" array. Only its string entries are
            // kept, as suffixes such as ".pdf" that FileAdapter matches.
            JSONArray filter = options.getJSONArray("filter");
            for (Object o : filter) {
                if (o instanceof String) {
                    filterList.add((String) o);
                }
            }
            SelectFileActivity.startFrom(activity, filterList);
        } else {
            Log.d("chooseFile", "context type illegal " + context.getClass().getSimpleName());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SelectFileActivity.Result result = SelectFileActivity.handleResult(requestCode, resultCode, data);
        if (result != null) {
            chooseFileCallback.invoke(result);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
