/*
 * Drives screenshot reporting through three entry points, Secure's startScreenShotListener
 * callback, the ScreenShot module's global event and ScreenShotListener itself, all against
 * MediaStoreStandIn. Each test inserts images, then drains the main looper so that the media
 * observers' onChange runs before the assertions. The tests check that only images whose path or
 * name holds "screenshot" are reported, that each is reported once, and that nothing arrives after
 * stopping.
 */
package com.tds.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.MediaStore;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tds.tools.screenshot.MediaStoreStandIn;
import com.tds.tools.screenshot.ScreenShotListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {

    /**
     * Both paths contain "Screenshots", which the listener's lower-cased match picks up; IMG_3.jpg
     * in the first test has no such part.
     */
    private static final String SHOT = "/sdcard/Screenshots/Screenshot_1.png";
    private static final String SHOT2 = "/sdcard/Screenshots/Screenshot_2.png";

    private Activity activity;
    /**
     * Shared by every test; each one appends in arrival order and compares the whole list.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void setUp() {
        // Must run before the activity is built, so that queries on the image URI reach
        // MediaStoreStandIn.
        MediaStoreStandIn.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idling after each insert matters because onChange reads only the newest row; two inserts
     * before one idle would report just the later image.
     */
    private void add(String path) {
        MediaStoreStandIn.add(path);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callbackGetsEveryScreenshotUntilStopped() {
        Secure secure = new Secure();
        secure.mWXSDKInstance = new WXSDKInstance(activity);
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // The assertion compares this text against JSON of the form {"img":path}.
                received.add(data.toString());
            }
        };
        // Trace: SHOT gets id 1 and is reported; IMG_3.jpg gets id 2, which moves lastId but
        // reports nothing; SHOT2 gets id 3 and is reported.
        secure.startScreenShotListener(callback);
        add(SHOT);
        add("/sdcard/DCIM/IMG_3.jpg");
        add(SHOT2);
        assertEquals(List.of("{\"img\":\"" + SHOT + "\"}", "{\"img\":\"" + SHOT2 + "\"}"), received);

        // Starting again and then stopping once must leave no registration behind, so the next
        // insert adds nothing and the size stays 2.
        secure.startScreenShotListener(callback);
        secure.stopScreenShotListener();
        add(SHOT2 + ".2");
        assertEquals(2, received.size());
    }

    @Test
    public void globalEventCarriesTheImageUntilDestroyed() {
        ScreenShot module = new ScreenShot();
        module.mWXSDKInstance = new WXSDKInstance(activity) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                received.add(eventName + " " + params.get("img"));
            }
        };
        // Two starts still yield a single event at 180, so a repeated start must not register a
        // second observer.
        module.start();
        module.start();
        add(SHOT);
        assertEquals(List.of("ScreenShot " + SHOT), received);

        // After destroy, inserting SHOT2 fires no event.
        module.destroy();
        add(SHOT2);
        assertEquals(1, received.size());
    }

    @Test
    public void onlyImagesAddedAfterTheStartAreReportedOnce() {
        // SHOT, id 1, is already present, so startListen records 1 as lastId and SHOT is never
        // reported.
        add(SHOT);
        ScreenShotListener listener = ScreenShotListener.newInstance(activity);
        listener.setListener(received::add);
        // Stopping before any start has no observer to unregister and must be a no-op.
        listener.stopListen();
        listener.startListen();
        // Whichever queued notification runs first after SHOT2 is in reports it (id 2 above lastId
        // 1). Every later one finds id 2 equal to lastId and returns, so SHOT2 appears exactly
        // once.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        add(SHOT2);
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(SHOT2), received);
    }
}
