/*
 * Plays one page's life on a Robolectric host. Building HostActivity runs onCreate, which shares
 * one instance between both modules and calls them. The test then inserts two images and idles so
 * both screenshot paths fire. It completes the picker by clicking its first row and the fab,
 * delivers the result back to the host, and destroys the page so that onDestroy undoes the setup.
 */
package com.tds.tools.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tds.tools.R;
import com.tds.tools.ScreenShot;
import com.tds.tools.Secure;
import com.tds.tools.SelectFileActivity;
import com.tds.tools.screenshot.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

/**
 * The Weex host's part, run under Robolectric by mvn test -Dtest=HostExample: HostActivity owns the
 * page's instance, hands it to both modules, calls their methods as the page's script would and
 * prints what each callback receives as the JSON the host sends to JavaScript. The run plays the
 * device and the user: two pictures are taken, one a screenshot, and report.pdf is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Being its own JSCallback, the activity receives every module reply in invoke, which prints
     * it.
     */
    public static class HostActivity extends Activity implements JSCallback {
        Secure secure = new Secure();
        ScreenShot screenShot = new ScreenShot();

        @Override
        public void invoke(Object data) {
            System.out.println("JS callback <- " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Keep-alive replies, such as repeated screenshot reports, print the same way.
            invoke(data);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A single instance serves both modules and must be set before any module call, since
            // that is how they reach the activity.
            secure.mWXSDKInstance = screenShot.mWXSDKInstance = new WXSDKInstance(this);
            secure.setActivitySecure();
            // Both paths then report each screenshot: once through this callback and once as a
            // global event, which WXSDKInstance logs.
            secure.startScreenShotListener(this);
            screenShot.start();
            secure.chooseFile(JSONObject.parseObject("{\"filter\": [\".pdf\"]}"), this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Each module gets every result; as SelectFileTest shows, Secure reacts only to its
            // own request code.
            secure.onActivityResult(requestCode, resultCode, data);
            screenShot.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onDestroy() {
            // Runs before super.onDestroy, undoing what onCreate set up.
            secure.stopScreenShotListener();
            secure.clearActivitySecure();
            screenShot.destroy();
            super.onDestroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void run() throws Exception {
        // Sends Log output to stdout, so that the global event logged by WXSDKInstance appears
        // next to the printed callbacks.
        ShadowLog.stream = System.out;
        // startListen queries the media store during onCreate, so the provider has to be
        // registered before the activity is built.
        MediaStoreStandIn.install();
        // The file that the first-row click at 518 is meant to choose.
        new File(Environment.getExternalStorageDirectory(), "report.pdf").createNewFile();
        ActivityController<HostActivity> page = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = page.get();
        System.out.println("FLAG_SECURE: "
                + ((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));

        // Both inserts happen before one idle, and onChange reads only the newest row. The first
        // run sees Screenshot_2 at id 2 and reports it; the second finds the same id and returns.
        // So IMG_1.jpg is never reported, and the screenshot is reported once per listener.
        MediaStoreStandIn.add("/sdcard/DCIM/Camera/IMG_1.jpg");
        MediaStoreStandIn.add("/sdcard/Pictures/Screenshots/Screenshot_2.png");
        idle();

        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // Starts the picker with the host's own intent, as the system would.
        SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class, request.intent).setup().get();
        idle();
        picker.<RecyclerView>findViewById(R.id.recyclerView).getChildAt(0).performClick();
        picker.findViewById(R.id.fab).performClick();
        // ShadowActivity finds the request code recorded for this intent and calls the host's
        // onActivityResult with it.
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Destroying the page runs onDestroy, which stops both listeners and clears the secure
        // flag.
        page.destroy();
    }
}
