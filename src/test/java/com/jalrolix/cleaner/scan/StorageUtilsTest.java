/*
 * Checks the storage helpers in the Robolectric environment: the icon picked for a path from its
 * file name, the checksum of a file and the recursive size of a folder, and the media-entry delete
 * when the media provider's query returns no cursor. Each test builds its own input, either files
 * in the app's cache folder or a stub provider under the media authority, and then calls the
 * helper once per case.
 */
package com.jalrolix.cleaner.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bitel.escudo.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

    /**
     * Resolves the icon for path and returns the drawable resource id it was created from, so
     * assertions compare resource ids rather than Drawable instances.
     */
    private static int iconOf(String path) {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf(StorageUtils.iconFor(context, path)).getCreatedFromResId();
    }

    @Test
    public void iconFollowsTheTypeGuessedFromTheName() {
        assertEquals(R.drawable.format_text, iconOf("/a/notes.txt"));
        assertEquals(R.drawable.format_text, iconOf("/a/page.xml"));
        assertEquals(R.drawable.format_music, iconOf("/a/song.mp3"));
        assertEquals(R.drawable.format_media, iconOf("/a/clip.mp4"));
        assertEquals(R.drawable.format_zip, iconOf("/a/pack.zip"));
        assertEquals(R.drawable.format_pdf, iconOf("/a/book.pdf"));
        // An extension with no known type still gets an icon, the unknown-format one, while the
        // image on the next line gets none at all.
        assertEquals(R.drawable.format_unkown, iconOf("/a/data.qqq"));
        assertNull(StorageUtils.iconFor(RuntimeEnvironment.getApplication(), "/a/photo.png"));
    }

    @Test
    public void checksumAndSizeOfFilesAndFolders() throws IOException {
        // Two folders (sized and sized/sub) and one 5-byte file, so the size asserted below is two
        // folder blocks plus the file: 4096 + 4096 + 5 = 8197.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sized");
        new File(dir, "sub").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "sub/a.bin"));
        out.write("hello".getBytes());
        out.close();

        // The expected checksum is the one for the five bytes written above; a path that does not
        // exist yields null instead of throwing.
        assertEquals("3610a686", StorageUtils.fileChecksum(dir + "/sub/a.bin"));
        assertNull(StorageUtils.fileChecksum(dir + "/missing"));
        // Each folder counts as one 4 KiB block.
        assertEquals(4096 + 4096 + 5, StorageUtils.directorySize(dir));
    }

    /** Test input: a media provider that answers a query with no cursor, and records each change. */
    public static class CursorlessMedia extends ContentProvider {
        static final List<Uri> changed = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        /**
         * Both write paths record their URI and report five rows, so any delete or update that
         * reached the provider shows up in changed.
         */
        @Override public int delete(Uri uri, String where, String[] args) { changed.add(uri); return 5; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { changed.add(uri); return 5; }
    }

    @Test
    public void aMediaEntryThatNoQueryFindsTouchesNoOtherRow() {
        // Registers the stub under MediaStore's authority, so the helper's media query and any
        // delete or update land here.
        Robolectric.setupContentProvider(CursorlessMedia.class, MediaStore.AUTHORITY);
        // The query gives no cursor, so the helper reports false; the empty changed list shows it
        // did not go on to delete or update any row.
        assertFalse(StorageUtils.deleteMediaEntry(RuntimeEnvironment.getApplication(), "/sdcard/DCIM/a.jpg"));
        assertTrue(CursorlessMedia.changed.isEmpty());
    }
}
