/*
 * Checks that Secure sets and clears FLAG_SECURE on the window of the Activity behind its
 * instance's context. With an Application context it only writes log lines, which the test reads
 * back through ShadowLog.
 */
package com.tds.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecureTest {

    /**
     * The two tests differ only in the context that this instance wraps.
     */
    private static Secure secureOn(android.content.Context context) {
        Secure secure = new Secure();
        secure.mWXSDKInstance = new WXSDKInstance(context);
        return secure;
    }

    @Test
    public void secureFlagFollowsSetAndClear() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Secure secure = secureOn(activity);

        secure.setActivitySecure();
        // Masks the single bit, because the window carries other flags too.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        secure.clearActivitySecure();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void contextThatIsNoActivityIsOnlyLogged() {
        Secure secure = secureOn(RuntimeEnvironment.getApplication());
        secure.setActivitySecure();
        secure.clearActivitySecure();
        secure.log("hello");

        // The message ends with the context's class name, here Application.
        assertEquals("context type illegal Application",
                ShadowLog.getLogsForTag("setActivitySecure").get(0).msg);
        assertEquals("context type illegal Application",
                ShadowLog.getLogsForTag("clearActivitySecure").get(0).msg);
        // log writes its text unchanged under this tag.
        assertEquals("hello", ShadowLog.getLogsForTag("测试").get(0).msg);
    }
}
