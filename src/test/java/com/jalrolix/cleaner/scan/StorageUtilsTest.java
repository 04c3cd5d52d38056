package com.jalrolix.cleaner.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bitel.escudo.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilsTest {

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
        assertEquals(R.drawable.format_unkown, iconOf("/a/data.qqq"));
        assertNull(StorageUtils.iconFor(RuntimeEnvironment.getApplication(), "/a/photo.png"));
    }

    @Test
    public void checksumAndSizeOfFilesAndFolders() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sized");
        new File(dir, "sub").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "sub/a.bin"));
        out.write("hello".getBytes());
        out.close();

        assertEquals("3610a686", StorageUtils.fileChecksum(dir + "/sub/a.bin"));
        assertNull(StorageUtils.fileChecksum(dir + "/missing"));
        // Each folder counts as one 4 KiB block.
        assertEquals(4096 + 4096 + 5, StorageUtils.directorySize(dir));
    }
}
