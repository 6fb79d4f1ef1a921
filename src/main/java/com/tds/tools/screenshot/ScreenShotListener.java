package com.tds.tools.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store for new images and reports each one whose path or name marks it as a
 * screenshot, once, on the main thread. Images that were there before startListen() are not
 * reported.
 */
public class ScreenShotListener {

    public interface OnScreenShotListener {
        void onScreenShot(String path);
    }

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
    };

    private final Context context;
    private OnScreenShotListener listener;
    private ContentObserver observer;
    // The newest image id already seen; only images with a higher id are new.
    private long lastId;

    private ScreenShotListener(Context context) {
        this.context = context;
    }

    public static ScreenShotListener newInstance(Context context) {
        return new ScreenShotListener(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        if (observer != null) {
            return;
        }
        lastId = queryNewest(null);
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                String[] shot = new String[1];
                long id = queryNewest(shot);
                if (id <= lastId) {
                    return;
                }
                lastId = id;
                if (shot[0] != null && listener != null) {
                    listener.onScreenShot(shot[0]);
                }
            }
        };
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * Returns the id of the newest image, or -1 when there is none, and puts its path in shot[0]
     * when it is a screenshot.
     */
    private long queryNewest(String[] shot) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media._ID + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }
            String path = cursor.getString(1);
            String name = path + "/" + cursor.getString(2);
            if (shot != null && name.toLowerCase(Locale.ROOT).contains("screenshot")) {
                shot[0] = path;
            }
            return cursor.getLong(0);
        }
    }
}
