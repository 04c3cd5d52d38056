/*
 * Robolectric tests of the similar-photos screen with native graphics, so the app decodes and
 * compares real PNGs. setUp registers MediaRows as the "media" provider and writes five pictures:
 * two near copies at 640x400, one unrelated picture, and a small near-copy pair the scan leaves
 * out. openScreen opens MainActivity, picks the similar-photos drawer entry and steps the main
 * looper until the scan spinner is gone. The tests then check the single group, the keep-best
 * preselection, deletion through the confirm dialog, a failed delete, a three-picture group and
 * the detail screen's marking. idle, until and deleting let background threads run while the
 * Robolectric clock moves.
 */
package com.jalrolix.cleaner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.activity.DetailSimilarImageActivity;
import com.jalrolix.cleaner.imagededup.ImageDedupTest;
import com.jalrolix.cleaner.model2.PhotoItem;
import com.jalrolix.cleaner.model2.ScanGroup;
import com.jalrolix.cleaner.ui.dialog.SimilarPhotoGroupDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;


/** Real pixels: the app decodes, hashes and rates the pictures that the tests write. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilarPictureFragmentTest {

    /** MediaStore's images table, which Robolectric lacks: the columns the app reads. */
    public static class MediaRows extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database, so rows live only as long as
         * this provider instance.
         */
        SQLiteDatabase db;
        /**
         * Cursor of the latest query, kept so a test can check that the app closed it.
         */
        static Cursor last;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                    + " width INTEGER, height INTEGER, mime_type TEXT, datetaken INTEGER)");
            return true;
        }
        /**
         * Serves every URI from the one table; group-by and having are passed as null.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return last = db.query("images", columns, where, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Appends the row id returned by db.insert to the given URI.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }
        @Override public int delete(Uri uri, String where, String[] args) {
            return db.delete("images", where, args);
        }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Updates change nothing and report 0 rows.
            return 0;
        }
        @Override public String getType(Uri uri) {
            return null;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the tests can check the group's order and what deletion removed.
     */
    private File original, nearCopy;
    private ActivityController<MainActivity> screen;

    /** A picture (ImageDedupTest.writePicture) on storage, registered in MediaStore. */
    private File picture(String name, long seed, int contrastPercent, int width, int height) throws Exception {
        // Each file goes under DCIM on the external storage directory; mkdirs makes the folder on
        // first use.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        ImageDedupTest.writePicture(file, seed, contrastPercent, width, height);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // DATE_TAKEN is 1000 * seed + contrast, so each picture gets its own value: a.png 1100,
        // b.png 1090, c.png 2100, d.png 1080.
        row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, 1000 * seed + contrastPercent);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /**
     * Counts MediaStore rows whose _data is the file's path; 0 after a delete means the app
     * removed the row too.
     */
    private int rows(File file) {
        Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{file.getPath()}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void idle(int ms) {
        // Moves the Robolectric clock on by ms, then runs everything due on the main looper.
        SystemClock.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean deleting() {
        // True while any live thread is a PictureDeleteThread, found through the JVM's map of all
        // threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SimilarPictureFragment.PictureDeleteThread) return true;
        }
        return false;
    }

    /** Runs the main looper until the view shows or hides, while the app's own threads work. */
    private static void until(View view, int visibility) throws InterruptedException {
        // At most 500 rounds of 20 ms real sleep for the app's threads, then 50 ms of clock and a
        // looper pass: about 10 s real and 25 s of clock. One more idle follows so work posted by
        // the change itself also runs.
        for (int i = 0; i < 500 && view.getVisibility() != visibility; i++) {
            Thread.sleep(20);
            idle(50);
        }
        idle(50);
    }

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Registers MediaRows under the "media" authority, which MediaStore's image URIs use, so
        // the app's queries, inserts and deletes land in its table.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        // Same seed at contrast 100 and 90 gives near copies, with original the one expected as
        // best; c.png's other seed matches nothing.
        original = picture("a.png", 1, 100, 640, 400);
        nearCopy = picture("b.png", 1, 90, 640, 400);
        picture("c.png", 2, 100, 640, 400);
        // Near copies not above 480x320: left out of the scan.
        picture("small-a.png", 3, 100, 480, 320);
        picture("small-b.png", 3, 90, 480, 320);
    }

    @After
    public void tearDown() {
        // The screen's EventBus subscription and receiver outlive a test unless it is destroyed.
        screen.destroy();
    }

    /** MainActivity, then the menu's similar-photos entry, until the scan has ended. */
    private MainActivity openScreen() throws InterruptedException {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        idle(100);
        ((ListView) main.findViewById(R.id.nav_list_menu)).performItemClick(null, 1, 1);
        idle(400);
        // Waits on the scan spinner inside the fragment now in the container; GONE marks the end
        // of the scan.
        until(main.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.pb_circle_pic), View.GONE);
        return main;
    }

    @Test
    public void findsOneGroupKeepsTheBestAndDeletesTheSelection() throws InterruptedException {
        MainActivity main = openScreen();
        ListView list = (ListView) main.findViewById(R.id.similar_list);
        // Four adapter items with the group at position 2; the unrelated and small pictures add no
        // group.
        assertEquals(2 + 1 + 1, list.getAdapter().getCount());
        ScanGroup group = (ScanGroup) list.getAdapter().getItem(2);
        assertEquals(2, group.entries.size());
        // Entries come best first: the full-contrast original stays unselected and the near copy
        // is preselected.
        PhotoItem best = (PhotoItem) group.entries.get(0), other = (PhotoItem) group.entries.get(1);
        assertEquals(original.getPath(), best.name);
        assertFalse(best.selected);
        assertEquals(nearCopy.getPath(), other.name);
        assertTrue(other.selected);

        // The bottom button opens the confirm dialog, which counts the one selected photo.
        main.findViewById(R.id.bottom_button).performClick();
        SimilarPhotoGroupDialog dialog = (SimilarPhotoGroupDialog) ShadowDialog.getLatestDialog();
        assertEquals("Selected: 1 photos", ((TextView) dialog.findViewById(R.id.pic_number)).getText().toString());
        ImageView thumbnail = (ImageView) ((ViewGroup) dialog.findViewById(R.id.ll_image_layout)).getChildAt(0);
        // The thumbnail loads off the main thread, so the test allows up to 100 rounds of 20 ms of
        // clock before the drawable must be set.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            idle(20);
        }
        assertNotNull(thumbnail.getDrawable());
        // Confirming deletes the selection; with the only group gone, no_picture_layout shows.
        dialog.findViewById(R.id.ok_button).performClick();
        View empty = main.findViewById(R.id.no_picture_layout);
        until(empty, View.VISIBLE);
        // The file and its MediaStore row are both gone, while the kept original and its row
        // remain.
        assertFalse(nearCopy.exists());
        assertEquals(0, rows(nearCopy));
        assertTrue(original.exists());
        assertEquals(1, rows(original));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aRefusedPhotoOnThePrimaryStorageWithNoTreeFailsAtOnce() throws Exception {
        MainActivity main = openScreen();
        // A folder that is not empty: File.delete refuses it.
        nearCopy.delete();
        new File(nearCopy, "inner").mkdirs();
        main.findViewById(R.id.bottom_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // The deletion runs on a PictureDeleteThread; this loop gives it up to 100 rounds of 50 ms
        // of clock to end.
        for (int i = 0; i < 100 && deleting(); i++) {
            idle(50);
        }
        // The run ends well before the 35 s wait, and the photo stays listed.
        assertFalse(deleting());
        assertTrue(nearCopy.exists());
        // Still four items: the photo that could not be deleted keeps its group in the list.
        assertEquals(2 + 1 + 1, ((ListView) main.findViewById(R.id.similar_list)).getAdapter().getCount());
    }

    @Test
    public void aPhotoMatchedOnceLandsInOneGroupOnly() throws Exception {
        // d.png shares seed 1 at contrast 80, a third near copy of a.png.
        picture("d.png", 1, 80, 640, 400);
        MainActivity main = openScreen();
        ListView list = (ListView) main.findViewById(R.id.similar_list);
        // Still four items and one group, now with three entries, so d.png joined the existing
        // group instead of starting another.
        assertEquals(2 + 1 + 1, list.getAdapter().getCount());
        assertEquals(3, ((ScanGroup) list.getAdapter().getItem(2)).entries.size());
        assertEquals("3 similar photos found", ((TextView) main.findViewById(R.id.total_found_image)).getText().toString());
        // The scan's query was the last one, and its cursor is closed.
        assertTrue(MediaRows.last.isClosed());
    }

    @Test
    public void theDetailScreenMarksAndUnmarksAndTheListFollows() throws InterruptedException {
        MainActivity main = openScreen();
        ListView list = (ListView) main.findViewById(R.id.similar_list);
        // other is the near copy; the same object is checked after the detail screen toggles it.
        PhotoItem other = (PhotoItem) ((ScanGroup) list.getAdapter().getItem(2)).entries.get(1);
        GridView grid = (GridView) list.findViewById(R.id.item_grid_view);
        // Clicking the second grid tile's image starts the detail activity; its intent is then
        // built into a real DetailSimilarImageActivity.
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        DetailSimilarImageActivity detail = Robolectric.buildActivity(DetailSimilarImageActivity.class, intent).setup().get();
        TextView count = (TextView) detail.findViewById(R.id.tv_selected_num);
        // Opened on the second of two photos, with the preselected copy counted.
        assertEquals("2 / 2", ((TextView) detail.findViewById(R.id.picture_position)).getText().toString());
        assertEquals("1 selected", count.getText().toString());

        // Toggling check_layout unmarks the photo: the shared PhotoItem follows, and the main
        // screen's bottom button drops to plain "Delete" with nothing selected.
        detail.findViewById(R.id.check_layout).performClick();
        idle(50);
        assertEquals("0 selected", count.getText().toString());
        assertFalse(other.selected);
        assertEquals("Delete", ((TextView) main.findViewById(R.id.bottom_button)).getText().toString());

        // A second toggle marks the photo again.
        detail.findViewById(R.id.check_layout).performClick();
        idle(50);
        assertEquals("1 selected", count.getText().toString());
        assertTrue(other.selected);
        // Back finishes the detail screen; the bottom button text again starts with "Delete "
        // followed by more text.
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(((TextView) main.findViewById(R.id.bottom_button)).getText().toString().startsWith("Delete "));
    }
}
