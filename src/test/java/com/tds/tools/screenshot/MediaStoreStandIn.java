// Stands in for the device's media store under Robolectric: keeps the added images and returns
// them newest first.
package com.tds.tools.screenshot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered under the "media" authority that the image URI uses, so the listener's ordinary
 * resolver queries land here.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Held newest first: index 0 is always the latest insert.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    public static void install() {
        // Robolectric creates a new instance here, so each install begins with no images.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Adds an image, as the system does when a picture is saved. */
    public static void add(String path) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, path);
        // DISPLAY_NAME is the part after the last '/': "/sdcard/Screenshots/Screenshot_1.png"
        // gives "Screenshot_1.png", and a path with no slash gives the whole path.
        values.put(Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids run 1, 2, 3 with each insert and never repeat, since no row is ever removed.
        values.put(Media._ID, rows.size() + 1L);
        // Inserting at the front keeps the list newest first, which matches the listener's "_ID
        // DESC" order without sorting.
        rows.add(0, values);
        // This notification is what wakes the registered observers.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The columns come only from the projection, and selection, args and sortOrder are
        // ignored; every row is returned.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : projection) {
                // A requested column that was never stored comes back as a null cell.
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
