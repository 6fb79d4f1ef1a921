/*
 * Exercises the file picker. chooseFile starts SelectFileActivity for a result with the string
 * filters, and the activity lists folders and matching files. It keeps one highlighted selection,
 * shows the fab only while a file in the shown folder is selected, and returns the chosen File to
 * the callback. setUp builds a small tree under external storage. The helpers read rows by name
 * and click them, then idle the looper so that listing and redraws finish before each check.
 */
package com.tds.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SelectFileTest {

    /**
     * Every path in setUp and in the assertions is relative to this directory.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws IOException {
        // mkdirs returns false when the folder already exists, which fails the setup.
        assertTrue(new File(root, "docs/sub").mkdirs());
        // a.pdf and b.PDF should match ".pdf" regardless of case, while c.txt and the bare name
        // "pdf" should not. The two nested files appear only after entering their folders.
        for (String name : new String[]{"a.pdf", "b.PDF", "c.txt", "pdf", "docs/inner.pdf", "docs/sub/deep.pdf"}) {
            assertTrue(new File(root, name).createNewFile());
        }
    }

    private static void idle() {
        // Advances the main looper's clock by one second, so delayed tasks run as well as posted
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Activity openPicker(Intent intent) {
        Activity picker = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    /** The listed rows by their file name. */
    private static Map<String, View> rows(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.nameView)).getText().toString(), row);
        }
        return rows;
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static boolean gray(View row) {
        // A selected row gets an opaque ColorDrawable background; the cast assumes each row's
        // background is a ColorDrawable.
        return ((ColorDrawable) row.getBackground()).getColor() != Color.TRANSPARENT;
    }

    private static String crumb(RecyclerView navigator, int i) {
        return ((TextView) navigator.getChildAt(i)).getText().toString();
    }

    @Test
    public void chosenFileReachesTheCallback() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Secure secure = new Secure();
        secure.mWXSDKInstance = new WXSDKInstance(host);
        List<SelectFileActivity.Result> results = new ArrayList<>();
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                results.add((SelectFileActivity.Result) data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
        secure.chooseFile(JSONObject.parseObject("{\"filter\": [\".pdf\", 7]}"), callback);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SelectFileActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(List.of(".pdf"), started.intent.getStringArrayListExtra("ARGS_FILTERS"));

        Activity picker = openPicker(started.intent);
        click(rows(picker).get("a.pdf"));
        click(picker.findViewById(R.id.fab));
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to Secure as the host activity would.
        secure.onActivityResult(started.requestCode, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertTrue(results.get(0).isOk());
        assertEquals(new File(root, "a.pdf"), results.get(0).getData());

        // A cancel with no intent still reaches the callback, as a Result that is not ok and has
        // no data.
        secure.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(results.get(1).isOk());
        assertNull(results.get(1).getData());

        // A request code that is not Secure's is ignored, so the count stays at 2.
        secure.onActivityResult(started.requestCode + 1, Activity.RESULT_OK, new Intent());
        assertEquals(2, results.size());
    }

    @Test
    public void browsingFollowsFoldersBreadcrumbAndSelection() {
        Intent intent = new Intent().putStringArrayListExtra("ARGS_FILTERS", new ArrayList<>(List.of(".pdf")));
        Activity picker = openPicker(intent);
        View fab = picker.findViewById(R.id.fab);
        RecyclerView navigator = picker.findViewById(R.id.navigator);
        // The folder docs and both PDFs are listed, while c.txt and "pdf" are left out; with
        // nothing selected the fab is gone.
        assertEquals(Set.of("docs", "a.pdf", "b.PDF"), rows(picker).keySet());
        assertEquals(View.GONE, fab.getVisibility());

        // Selection is single: clicking b.PDF after a.pdf moves the highlight and leaves a.pdf
        // transparent.
        click(rows(picker).get("a.pdf"));
        click(rows(picker).get("b.PDF"));
        assertTrue(gray(rows(picker).get("b.PDF")));
        assertFalse(gray(rows(picker).get("a.pdf")));
        assertEquals(View.VISIBLE, fab.getVisibility());

        // The root's selection does not carry into docs, so the fab is not visible there.
        click(rows(picker).get("docs"));
        assertEquals(Set.of("inner.pdf", "sub"), rows(picker).keySet());
        assertTrue(fab.getVisibility() != View.VISIBLE);
        click(rows(picker).get("sub"));
        assertEquals(Set.of("deep.pdf"), rows(picker).keySet());
        // One breadcrumb per level from root; every crumb but the last ends with " > ".
        assertEquals(3, navigator.getChildCount());
        assertEquals(root.getName() + " > ", crumb(navigator, 0));
        assertEquals("docs > ", crumb(navigator, 1));
        assertEquals("sub", crumb(navigator, 2));

        click(rows(picker).get("deep.pdf"));
        // Clicking the first crumb returns to root and drops the deeper crumbs; the remaining
        // crumb loses its separator, and the deep.pdf selection no longer shows the fab.
        click(navigator.getChildAt(0));
        assertEquals(Set.of("docs", "a.pdf", "b.PDF"), rows(picker).keySet());
        assertEquals(1, navigator.getChildCount());
        assertEquals(root.getName(), crumb(navigator, 0));
        assertTrue(fab.getVisibility() != View.VISIBLE);
        // performClick runs the click listener even on a hidden view, so this checks that the
        // picker does not finish with no selected file in view.
        click(fab);
        assertFalse(picker.isFinishing());
    }
}
