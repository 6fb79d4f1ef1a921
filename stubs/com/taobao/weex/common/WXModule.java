// Stand-in for the Weex host's WXModule (not served by any registry): the base of a module, to which
// the host hands its instance and forwards activity results.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
