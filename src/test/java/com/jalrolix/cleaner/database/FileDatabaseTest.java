/*
 * Tests FileDatabase's duplicate lookup on rows inserted by hand: a crc value held by more than
 * one row is reported, and the files listed for it exclude rows whose file is missing. Static
 * state is cleared before each test so getInstance opens a database in that test's data folder.
 */
package com.jalrolix.cleaner.database;

import static org.junit.Assert.assertEquals;

import com.jalrolix.cleaner.ApplicationEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FileDatabaseTest {

    @Before
    public void freshDatabase() {
        // Each test has its own data folder: drop the connection an earlier test opened.
        ReflectionHelpers.setStaticField(FileDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FileDatabase.class, "database", null);
    }

    /**
     * Writes the text to the cache folder with the default charset; "same content" gives a 12-byte
     * file.
     */
    private static File write(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
        return file;
    }

    @Test
    public void twoFilesWithOneCrcFormAGroupOfExistingFiles() throws IOException {
        FileDatabase database = FileDatabase.getInstance(RuntimeEnvironment.getApplication());
        File first = write("a.txt", "same content");
        File second = write("b.txt", "same content");
        File gone = new File(first.getParent(), "gone.txt");
        // The fourth argument is the crc value: three rows share abc, and only two of their files
        // exist.
        FileDatabase.insertFile(first.getPath(), first.getName(), first.length(), "abc", 1);
        FileDatabase.insertFile(second.getPath(), second.getName(), second.length(), "abc", 2);
        FileDatabase.insertFile(gone.getPath(), gone.getName(), 12, "abc", 3);
        FileDatabase.insertFile("/x/unique.txt", "unique.txt", 5, "def", 4);

        // def has a single row, so abc is the only crc reported as duplicated.
        assertEquals(Collections.singleton("abc"), FileDatabase.findDuplicateCrcs());
        ApplicationEx.getInstance().scanning = true;
        // The row of a file that is no longer on storage is left out.
        assertEquals(2, database.getFilesByCrc32("abc").size());
    }
}
