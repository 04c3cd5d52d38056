/*
 * Runs the app's indexing service end to end on files laid out under the first storage root, then
 * drives the folder watcher by hand. runService writes the files, registers a latch subscriber on
 * the default EventBus, takes the service intent the application started by itself and runs it
 * until two IntHolder events arrive. The tests then read the file table's crc32 column directly
 * and hand inotify-style events to the watcher's per-folder FileObserver, found by reflection. An
 * @After step deletes rows under the storage root from both databases, because their singletons
 * persist across tests.
 */
package com.jalrolix.cleaner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.content.SharedPreferences;
import android.os.FileObserver;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.database.FileDatabase;
import com.jalrolix.cleaner.database.OtherDatabase;
import com.jalrolix.cleaner.model.IntHolder;
import com.jalrolix.cleaner.scan.StorageUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CleanerServiceTest {

    /** Counts the START and FINISH states that the index scan posts. */
    public static class States {
        /**
         * Two counts, one per posted state; any IntHolder event counts down, so the wait ends
         * after any two of them.
         */
        final CountDownLatch latch = new CountDownLatch(2);

        public void onEvent(IntHolder state) {
            latch.countDown();
        }
    }

    /**
     * Creates missing parent folders, so a name may hold a subpath such as Music/deep/b.txt.
     */
    private static File write(File root, String name, String content) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
        return file;
    }

    private static String crcOf(File file) {
        // Looks the row up by exact path; the result is null when the file was never indexed or
        // has been taken out.
        Cursor cursor = FileDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("file", new String[]{"crc32"}, "path=?", new String[]{file.getPath()}, null, null, null);
        String crc = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return crc;
    }

    /** Lays out files, runs the service that ApplicationEx starts as the host would, waits for FINISH. */
    private static File runService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The scan walks this root, and every test file goes under it so the cleanup below can
        // match them all with one LIKE pattern.
        File root = StorageUtils.getStorageRoots(app).get(0);
        // Three files share this content, so their crc32 values match and form a duplicate group;
        // c.txt differs and tiny.txt holds only four bytes.
        write(root, "Docs/a.txt", "the same content");
        write(root, "Music/deep/b.txt", "the same content");
        write(root, "c.txt", "other content here");
        write(root, "tiny.txt", "tiny");
        // These two carry the duplicate content as well, and the second test expects the index to
        // leave them out.
        write(root, "Android/data/com.example.app/d.txt", "the same content");
        write(root, "Android/obb/com.example.app/e.txt", "the same content");
        States states = new States();
        // Registered before the service starts, so neither state event can be missed.
        EventBus.getDefault().register(states);
        // The application starts the service on its own; taking that intent both checks it and
        // runs the service as the host would.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CleanerService.class.getName(), started.getComponent().getClassName());
        // The controller runs onCreate and onStartCommand on this thread; the latch then waits up
        // to ten seconds for both states.
        Robolectric.buildService(CleanerService.class, started).create().startCommand(0, 1);
        assertTrue(states.latch.await(10, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(states);
        return root;
    }

    /** The watcher's own observer of a folder, once StorageWatcherThread has put it there. */
    private static FileObserver observerOf(File folder) throws Exception {
        // The watcher puts its observers in place on its own thread, so this polls up to 100 times
        // at 50 ms, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            List<FileObserver> observers = ReflectionHelpers.getStaticField(
                    Class.forName("com.jalrolix.cleaner.scan.RecursiveFileWatcher"), "watchers");
            // Iterates over a copy because the watcher thread may add observers meanwhile; a null
            // list counts as no observer yet.
            for (FileObserver observer : observers == null ? new ArrayList<FileObserver>() : new ArrayList<>(observers)) {
                if (ReflectionHelpers.getField(observer, "path").equals(folder.getPath())) return observer;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no observer on " + folder);
    }

    /** FileDatabase and OtherDatabase outlive the test: take out what this test's storage put in. */
    @After
    public void dropThisStorageFromTheIndex() {
        Application app = RuntimeEnvironment.getApplication();
        // The pattern root/% matches every path below this root, so rows from any other storage
        // stay in the tables.
        String[] under = {StorageUtils.getStorageRoots(app).get(0) + "/%"};
        FileDatabase.getInstance(app).getWritableDatabase().delete("file", "path LIKE ?", under);
        OtherDatabase.getInstance(app).getWritableDatabase().delete("other", "path LIKE ?", under);
    }

    @Test
    public void serviceIndexesStorageAndTheWatcherAddsANewFile() throws Exception {
        File root = runService();
        String crc = StorageUtils.fileChecksum(root + "/Docs/a.txt");
        assertEquals(crc, crcOf(new File(root, "Docs/a.txt")));
        assertEquals(crc, crcOf(new File(root, "Music/deep/b.txt")));
        assertEquals(StorageUtils.fileChecksum(root + "/c.txt"), crcOf(new File(root, "c.txt")));
        // a.txt and b.txt share content, so their checksum must appear among the duplicate crc32
        // values.
        assertTrue(FileDatabase.findDuplicateCrcs().contains(crc));

        // Robolectric's FileObserver (a java WatchService) reports CREATE, DELETE and MODIFY but
        // never CLOSE_WRITE: the platform's CLOSE_WRITE for the new file is handed to the
        // watcher's observer of its folder, as inotify would.
        File added = write(root, "Docs/new.txt", "a file written later");
        // Handing CLOSE_WRITE to the folder's observer makes the watcher checksum the new file and
        // add it to the index.
        observerOf(added.getParentFile()).onEvent(FileObserver.CLOSE_WRITE, added.getName());
        assertEquals(StorageUtils.fileChecksum(added.getPath()), crcOf(added));
        // Deleting a plain file in a watched folder takes it out of the index.
        added.delete();
        // After the file is gone, the DELETE event alone must remove its row.
        observerOf(added.getParentFile()).onEvent(FileObserver.DELETE, added.getName());
        assertNull(crcOf(added));
    }

    @Test
    public void indexLeavesOutWhitelistedAndSmallFilesAndTheWatcherSortsLogsAndTemps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> changes = new ArrayList<>();
        // Records each preference key written while the service runs, so the number of changes to
        // the running flag can be counted.
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                changes.add(key);
            }
        };
        PreferenceManager.getDefaultSharedPreferences(app).registerOnSharedPreferenceChangeListener(listener);
        File root = runService();
        // Drains the main looper so preference callbacks queued there have run before the keys are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The flag that the duplicate screen polls (read as it reads it) went up, then down.
        assertEquals(2, Collections.frequency(changes, "RUNNING_DUPLICATE_FILE"));
        // The default given is true, so false here means the flag was written back as false, not
        // merely missing.
        assertFalse((Boolean) PreferenceHelper.getValue("RUNNING_DUPLICATE_FILE", true, app));
        // Both files under Android/data and Android/obb carry duplicate content, yet neither gets
        // an index row.
        assertNull(crcOf(new File(root, "Android/data/com.example.app/d.txt")));
        assertNull(crcOf(new File(root, "Android/obb/com.example.app/e.txt")));
        // tiny.txt holds four bytes and is left out of the index for its size.
        assertNull(crcOf(new File(root, "tiny.txt")));

        FileObserver docs = observerOf(new File(root, "Docs"));
        for (String name : new String[]{"run.log", "cache.tmp", "x.log"}) {
            // x.log gets five bytes and the other two more than ten, so exactly one of the three
            // falls under the size floor checked below.
            write(root, "Docs/" + name, name.equals("x.log") ? "short" : "some log or temp lines");
            docs.onEvent(FileObserver.CLOSE_WRITE, name);
        }
        // Ordered by path the rows are cache.tmp, run.log, x.log, so the first type asserted is
        // the temp file's (1) and the second a log's (0).
        Cursor others = OtherDatabase.getInstance(app).getReadableDatabase()
                .query("other", new String[]{"path", "type"}, "path LIKE ?", new String[]{root + "/Docs/%"}, null, null, "path");
        assertEquals(3, others.getCount());
        others.moveToFirst();
        assertEquals(1, others.getInt(1));
        others.moveToNext();
        assertEquals(0, others.getInt(1));
        others.close();
        // A file under 10 bytes goes to the other table but not into the index.
        assertNull(crcOf(new File(root, "Docs/x.log")));
        // run.log is over ten bytes, so besides its other-table row it is indexed with its
        // checksum.
        assertEquals(StorageUtils.fileChecksum(root + "/Docs/run.log"), crcOf(new File(root, "Docs/run.log")));
    }
}
