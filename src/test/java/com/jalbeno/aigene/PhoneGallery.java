package com.jalbeno.aigene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectorActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The phone's media store ("media") for PictureSelector: one file, whatever the query asks; and a pick in its gallery. */
public final class PhoneGallery extends ContentProvider {
    /**
     * Static because Robolectric builds the provider instance itself. pick sets these before the
     * provider is created, and every query and open reads them.
     */
    private static File file;
    private static String mime;
    private static volatile boolean secondPageAsked;

    /**
     * Puts the file in the media store, opens the PictureSelectorActivity the page started and picks the file in its
     * grid as a user does: a tap on it, or, where the page has no direct return (a video), its check mark and 完成.
     * The library's own result path (compression, the page's listener) runs; returns once the gallery has closed.
     */
    static void pick(Activity activity, File picked, String mimeType) throws InterruptedException {
        file = picked;
        mime = mimeType;
        // Reset so a later-page request from an earlier pick cannot satisfy this pick's wait.
        secondPageAsked = false;
        Robolectric.buildContentProvider(PhoneGallery.class).create("media");
        Intent started;
        // Drains the started intents, skipping any that are not the gallery. A null means the
        // gallery was never started.
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && (started.getComponent() == null
                || !PictureSelectorActivity.class.getName().equals(started.getComponent().getClassName())));
        assertNotNull("the page did not open the gallery", started);
        PictureSelectorActivity gallery = Robolectric.buildActivity(PictureSelectorActivity.class, started).setup().get();
        RecyclerView grid = gallery.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        // the grid, then its load of the next (empty) page, whose answer cancels every task in the selector's pool (a
        // compression too), so it must come first; and 800 ms, within which the selector ignores the next pick's opening
        waitFor(() -> grid.getChildCount() > 1 && secondPageAsked);
        // 900 ms leaves a margin over the 800 ms named above; idling the looper then runs what
        // became due.
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, grid.getAdapter().getItemCount()); // the camera tile and the file
        View item = grid.getChildAt(1);
        View check = item.findViewById(com.luck.picture.lib.R.id.btnCheck);
        if (check.getVisibility() == View.VISIBLE) {
            check.performClick();
            gallery.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        } else {
            item.performClick();
        }
        waitFor(gallery::isFinishing);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s. Each 20 ms poll also advances the main looper by 20 ms, so posted
        // work keeps running.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("the gallery did not answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The selector pages its queries: only the first page holds the file. */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        String limit = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
        // A first page's limit ends in "offset 0". Any other limit is a later page and gets an
        // empty cursor. A query with no args or no limit counts as the first page.
        if (limit != null && !limit.matches(".*offset 0\\s*$")) {
            secondPageAsked = true;
            return new MatrixCursor(projection);
        }
        return query(uri, projection, (String) null, null, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Always exactly one row, whatever the selection or order. Columns are filled by name, and
        // any unnamed column (_id, bucket_id, count) gets 1L.
        MatrixCursor c = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case "_data": row[i] = file.getPath(); break;
                case "mime_type": row[i] = mime; break;
                case "width": case "height": row[i] = 64; break;
                // Only a video mime type gets a duration (5000 ms); anything else reports 0.
                case "duration": row[i] = mime.startsWith("video") ? 5000L : 0L; break;
                case "date_added": row[i] = 0L; break;
                case "_size": row[i] = file.length(); break;
                case "bucket_display_name": row[i] = "Camera"; break;
                case "_display_name": row[i] = file.getName(); break;
                default: row[i] = 1L; // _id, bucket_id, count
            }
        }
        c.addRow(row);
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Read-only and the same file for every uri and mode.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return mime;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
