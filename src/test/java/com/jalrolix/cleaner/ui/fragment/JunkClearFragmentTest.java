/*
 * Drives the junk cleaner screen inside MainActivity through scan, selection, cleaning and
 * whitelisting, with two shadows: DeviceClock makes SystemClock.sleep block in real time off the
 * main thread, and SizeQueries answers package size queries on the asking thread from a map and an
 * optional latch. setUp resets the static EventBus and JunkDatabase singletons and sets up storage
 * state; layOut installs packages and writes the junk; runUntil then moves the main looper's clock
 * in step with wall time and starts each CleanService the app asks for, until a condition holds.
 * Assertions read the fragment's fields, its adapter groups and list rows laid out by hand.
 */
package com.jalrolix.cleaner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.common.CleanerConstants;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.service.CleanService;
import com.jalrolix.cleaner.tree.AppGroupNode;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.SizeAwareGroup;
import com.jalrolix.cleaner.tree.SizeStats;
import com.jalrolix.cleaner.tree.TreeNode;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The junk cleaner screen as MainActivity shows it, on storage and packages that each test lays
 * out. The host runs the main looper with its clock in step with real time, and runs CleanService
 * when the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp", shadows = {JunkClearFragmentTest.SizeQueries.class, JunkClearFragmentTest.DeviceClock.class})
public class JunkClearFragmentTest {

    /**
     * Off the main thread SystemClock.sleep waits, as on a device (Robolectric only moves its
     * clock), so the pauses that order the app's threads and events keep their order.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class DeviceClock extends ShadowPausedSystemClock {
        /**
         * Only the main thread keeps Robolectric's paused clock; any other thread sleeps for real,
         * so background work and the events it posts keep a device's relative timing.
         */
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so a thread being stopped still sees the interrupt
                // after the early wake-up.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Answers the package size query on the asking thread, as the system does from its binder
     * thread (Robolectric posts the answer to the main looper); a gate, when set, holds the answer
     * back, as a slow package manager would.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class SizeQueries extends ShadowApplicationPackageManager {
        /**
         * Keyed by package; a package missing from the map is answered with null stats and a
         * failed result.
         */
        static final Map<String, PackageStats> STATS = new HashMap<>();
        /**
         * Volatile because the scan thread reads it while the test thread sets and opens it; while
         * set and closed, every size query blocks.
         */
        static volatile CountDownLatch gate;

        @Implementation
        protected void getPackageSizeInfoAsUser(String pkg, int userId, Object observer) {
            try {
                // The wait and the answer both happen on the querying thread, so a closed gate
                // holds that thread itself.
                if (gate != null) gate.await();
                ((IPackageStatsObserver) observer).onGetStatsCompleted(STATS.get(pkg), STATS.containsKey(pkg));
            } catch (Exception e) {
                // An interrupted wait or an observer failure is rethrown unchecked on the querying
                // thread.
                throw new IllegalStateException(e);
            }
        }
    }

    private ApplicationEx app;
    private File storage;
    private ActivityController<MainActivity> controller;
    private final List<ServiceController<CleanService>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = (ApplicationEx) RuntimeEnvironment.getApplication();
        CleanerConstants.enabled = false;
        // A fresh bus and junk database: screens of earlier tests may still be subscribed.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Both static fields are nulled so no database object cached by an earlier test is reused.
        for (String name : new String[]{"instance", "database"}) {
            Field field = JunkDatabase.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The size map and gate are static, so each test starts with no stats and no hold.
        SizeQueries.STATS.clear();
        SizeQueries.gate = null;
        // Write permission and a mounted state let the scan walk external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 4 GiB data partition, half used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        storage = Environment.getExternalStorageDirectory();
        // Robolectric keeps the app's data folder inside the storage root that the scan walks; a
        // preference saved beforehand keeps its shared_prefs folder from being an empty folder.
        PreferenceHelper.putValueIn("language", 0, app);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        for (ServiceController<CleanService> service : services) service.destroy();
    }

    // ---- layout -------------------------------------------------------------------------------

    private static File write(File file, int size) throws IOException {
        // Creates parent folders and fills the file with size zero bytes.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    // Installs pkg as installed plus flags; a zero externalCache leaves it out of the size map, so
    // its query reports failure with no stats.
    private void install(String pkg, int flags, long externalCache) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        PackageStats stats = new PackageStats(pkg);
        stats.externalCacheSize = externalCache;
        if (externalCache > 0) SizeQueries.STATS.put(pkg, stats);
    }

    private File apk, apkInData, log, tmp, empty, thumbnails, residual, gameCache;

    /**
     * An installed game with 50,000 bytes of external cache and an old .apk of it in Download
     * (another under Android/data, which the scan skips); a tool with no size stats; a residual
     * folder of an uninstalled app; a .log, a .tmp, an empty folder and 120 MiB of thumbnails.
     */
    private void layOut() throws IOException {
        // The game gets 50,000 bytes of reported cache; the tool gets no stats.
        install("com.example.game", 0, 50000);
        install("com.example.tool", 0, 0);
        // gameCache is the cache folder itself, whose one file matches the 50,000 bytes reported
        // for the game.
        gameCache = write(new File(storage, "Android/data/com.example.game/cache/c.bin"), 50000).getParentFile();
        apk = write(new File(storage, "Download/game-1.0.apk"), 5000);
        apkInData = write(new File(storage, "Android/data/com.example.game/files/update.apk"), 6000);
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.game";
        // Both archives report the installed game's package, so each counts as an apk of an
        // installed app.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkInData.getPath(), archive);
        log = write(new File(storage, "logs/app.log"), 3000);
        tmp = write(new File(storage, "cache/x.tmp"), 2000);
        empty = new File(storage, "Empty");
        empty.mkdirs();
        thumbnails = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails");
        thumbnails.mkdirs();
        RandomAccessFile big = new RandomAccessFile(new File(thumbnails, "t.db"), "rw");
        big.setLength(120 << 20);
        big.close();
        // residual is the oldapp folder; its row in the residual table names a package that was
        // never installed.
        residual = write(new File(storage, "oldapp/save.dat"), 7000).getParentFile();
        // getInstance and openDatabase run first so JunkDatabase.database is set before the
        // insert.
        JunkDatabase.getInstance(app);
        JunkDatabase.openDatabase();
        ContentValues row = new ContentValues();
        row.put("name", "Old App");
        row.put("pkg", "com.example.old");
        row.put("path", residual.getPath());
        JunkDatabase.database.insert("residual", null, row);
    }

    // ---- the host -----------------------------------------------------------------------------

    private JunkClearFragment showJunkScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the main looper so the first fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (JunkClearFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the device, its clock in step with real time, until done says so, within a minute. */
    private void runUntil(Callable<Boolean> done) throws Exception {
        // last is the wall time already applied to the device clock; each pass moves SystemClock
        // on by the real time since, then drains the main looper.
        long last = System.currentTimeMillis();
        long end = last + 60000;
        while (!done.call()) {
            // The limit is checked against the previous pass's time, so the loop fails about a
            // minute after it began.
            if (last > end) fail("timed out");
            Thread.sleep(5);
            SystemClock.sleep(System.currentTimeMillis() - last);
            last = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Every service the app asked to start since the last pass is built and started here
            // with start id 1; services of other classes are ignored.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(CleanService.class.getName())) {
                    services.add(Robolectric.buildService(CleanService.class, intent).create().startCommand(0, 1));
                }
            }
        }
    }

    private JunkClearFragment scan() throws Exception {
        final JunkClearFragment fragment = showJunkScreen();
        // The grouped list turns visible only when the scan ends, so this waits for a whole scan.
        runUntil(() -> fragment.listView.getVisibility() == View.VISIBLE);
        return fragment;
    }

    private boolean cleanedViewShown() {
        return controller.get().findViewById(R.id.junk_clear_cleanned).getVisibility() == View.VISIBLE;
    }

    private static SizeAwareGroup group(JunkClearFragment fragment, int index) {
        return fragment.junkListAdapter.groups.get(index);
    }

    private static long size(SizeAwareGroup group) {
        return ((SizeStats) group.data).size;
    }

    /** The row (or group header) showing text, with the list laid out afresh as a frame would. */
    private View row(JunkClearFragment fragment, String text) {
        ListView list = fragment.listView;
        // Measuring and laying out at 1080 by 6000 pixels creates views for all rows now, without
        // waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // Matches a TextView's whole text, searching the view tree depth first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void tap(JunkClearFragment fragment, String text) {
        row(fragment, text).findViewById(R.id.content_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String buttonText(long size) {
        // The expected button text: the clear label, a space and the formatted size.
        return app.getString(R.string.clear_junk) + " " + FileSizeFormatter.formatSizeWithUnit(size);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean whitelisted(String table, String column, String value) {
        // Counts only rows whose column matches value and whose user column is 1.
        Cursor cursor = JunkDatabase.database.query(table, null, column + "=? and user=?", new String[]{value, "1"},
                null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    // ---- the jobs -----------------------------------------------------------------------------

    @Test
    public void j3ScanShowsTheFourRowsThenTheGroupedListAndReplaysItWithinTheInterval() throws Exception {
        layOut();
        // A closed gate holds the app cache size query, so that row stays unfinished while the
        // others complete.
        SizeQueries.gate = new CountDownLatch(1);
        final JunkClearFragment fragment = showJunkScreen();
        // Waits for the other-cache and residual rows only, since the app cache row cannot finish
        // yet.
        runUntil(() -> fragment.groupListView.otherCacheDone && fragment.groupListView.residualDone);
        // The app-cache row is still waiting for the package manager; the others have run.
        assertFalse(fragment.groupListView.appCacheDone);
        assertTrue(fragment.progressBar.getProgress() > 0);
        assertTrue(fragment.scanHintView.getText().toString().startsWith(app.getString(R.string.scan) + " "));
        assertEquals(FileSizeFormatter.formatSizeWithUnit(5000), text(fragment.groupListView, R.id.junk_apk_group_size));
        // The residual size is the oldapp folder as one 4096-byte block plus its 7000-byte file.
        assertEquals(FileSizeFormatter.formatSizeWithUnit(4096 + 7000),
                text(fragment.groupListView, R.id.junk_residual_group_size));
        // Opening the gate lets the held query answer, so the scan can finish.
        SizeQueries.gate.countDown();
        runUntil(() -> fragment.listView.getVisibility() == View.VISIBLE);

        assertEquals(FileSizeFormatter.formatSizeWithUnit(50000), text(fragment.groupListView, R.id.junk_cache_group_size));
        // Full progress and a hidden group view mean the scan has ended and the grouped list took
        // its place.
        assertEquals(fragment.progressBar.getMaxProgress(), fragment.progressBar.getProgress());
        assertEquals(View.GONE, fragment.groupListView.getVisibility());
        // Each group with its rows and sizes, and the total.
        assertEquals(1, group(fragment, 0).items.size());
        assertEquals(50000, size(group(fragment, 0)));
        // The game row and its cache row under it both show the 50,000 bytes.
        assertTrue(hasText(row(fragment, "com.example.game"), FileSizeFormatter.formatSizeWithUnit(50000)));
        assertTrue(hasText(row(fragment, app.getString(R.string.cache_name)), FileSizeFormatter.formatSizeWithUnit(50000)));
        assertEquals(1, group(fragment, 1).items.size());
        assertTrue(hasText(row(fragment, apk.getName()), FileSizeFormatter.formatSizeWithUnit(5000)));
        assertTrue(hasText(row(fragment, "Old App"), FileSizeFormatter.formatSizeWithUnit(4096 + 7000)));
        // Group 3 holds the four other-junk rows: logs, temp files, empty folders and thumbnails.
        assertEquals(4, group(fragment, 3).items.size());
        for (int label : new int[]{R.string.log_file, R.string.temp_file, R.string.empty_folder, R.string.thumbnails}) {
            assertNotNull(row(fragment, app.getString(label)));
        }
        assertTrue(hasText(row(fragment, app.getString(R.string.title_junk_other)),
                FileSizeFormatter.formatSizeWithUnit(size(group(fragment, 3)))));
        // The apk under Android/data adds nothing, because the scan skips that folder.
        long total = 50000 + 5000 + 4096 + 7000 + size(group(fragment, 3));
        assertEquals(total, fragment.totalJunkSize);
        assertEquals(buttonText(total), fragment.cleanButton.getText().toString());

        // Back within cleanupInterval, while the colour sweep of over 100 MB still runs: the kept
        // result is replayed, with no new scan.
        controller.destroy();
        // Opening within the interval must replay the kept result, so no CleanService start is
        // asked for.
        final JunkClearFragment again = showJunkScreen();
        runUntil(() -> again.listView.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(total, again.totalJunkSize);
        assertTrue(hasText(row(again, apk.getName()), FileSizeFormatter.formatSizeWithUnit(5000)));
    }

    @Test
    public void leavingTheReplayDuringItsCountUpByTheMenuOrByBackKeepsTheAppRunning() throws Exception {
        layOut();
        scan();
        MainActivity activity = controller.get();
        // Per the assertion below, entry 3 leads to the support screen and entry 0 back to the
        // junk screen.
        MainActivityTest.pick(activity, 3);
        MainActivityTest.frames(300);
        // Back to the junk screen within the interval: the result replays while the size counts up.
        MainActivityTest.pick(activity, 0);
        JunkClearFragment replay = (JunkClearFragment) MainActivityTest.shown(activity);
        MainActivityTest.frames(300);
        // The shown size is still counting up, so it does not yet match the final total.
        assertNotEquals(FileSizeFormatter.formatSizeShort(replay.totalJunkSize), text(replay.getView(), R.id.junk_size_text));
        MainActivityTest.pick(activity, 3);
        MainActivityTest.frames(1200);
        // Leaving during the count-up must not crash, and the support screen ends up shown.
        assertTrue(MainActivityTest.shown(activity) instanceof SupportFragment);

        MainActivityTest.pick(activity, 0);
        MainActivityTest.frames(300);
        // The activity is finishing after the second back press.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        // Frames run after destroy, so count-up callbacks still pending meet a destroyed activity;
        // the test passes only if none of them throws.
        MainActivityTest.frames(1200);
    }

    @Test
    public void j4StopDuringTheScanEndsItAndListsWhatWasFound() throws Exception {
        layOut();
        SizeQueries.gate = new CountDownLatch(1);
        final JunkClearFragment fragment = showJunkScreen();
        runUntil(() -> fragment.groupListView.otherCacheDone && fragment.groupListView.residualDone);
        // While the scan runs, the clean button stops it.
        fragment.cleanButton.performClick();
        assertTrue(app.adsEnabled);
        SizeQueries.gate.countDown();
        runUntil(() -> fragment.listView.getVisibility() == View.VISIBLE);

        assertTrue(fragment.groupListView.appCacheDone);
        // The app cache row was stopped before its size came in, so its group stays empty while
        // finished groups keep their rows.
        assertEquals(0, group(fragment, 0).items.size());
        assertEquals(1, group(fragment, 1).items.size());
        assertEquals(1, group(fragment, 2).items.size());
        assertEquals(4, group(fragment, 3).items.size());
        assertEquals(buttonText(fragment.junkListAdapter.getTotalSize()), fragment.cleanButton.getText().toString());
        // The cleaning service stopped itself after the stop request.
        assertTrue(shadowOf(services.get(0).get()).isStoppedBySelf());
    }

    @Test
    public void j5CheckboxesChangeTheSelectionAndTheButtonShowsItsTotal() throws Exception {
        layOut();
        JunkClearFragment fragment = scan();
        long all = fragment.totalJunkSize;
        assertEquals(buttonText(all), fragment.cleanButton.getText().toString());

        // Unchecking the apk takes its 5000 bytes off the button total and leaves its group's
        // selected size at zero.
        row(fragment, apk.getName()).findViewById(R.id.package_selected).performClick();
        assertEquals(buttonText(all - 5000), fragment.cleanButton.getText().toString());
        assertEquals(0, group(fragment, 1).getSelectedSize());

        View checkAll = row(fragment, app.getString(R.string.title_junk_other)).findViewById(R.id.junk_group_check_all);
        // Check-all toggles every row of the other group: first off, removing the whole group from
        // the total, then on again, bringing it back.
        checkAll.performClick();
        long other = size(group(fragment, 3));
        assertEquals(buttonText(all - 5000 - other), fragment.cleanButton.getText().toString());
        assertEquals(0, group(fragment, 3).getSelectedSize());
        row(fragment, app.getString(R.string.title_junk_other)).findViewById(R.id.junk_group_check_all).performClick();
        assertEquals(buttonText(all - 5000), fragment.cleanButton.getText().toString());
        assertEquals(other, group(fragment, 3).getSelectedSize());
    }

    @Test
    public void j6CleanDeletesTheSelectionRunsThroughItsListAndShowsTheSizeFreed() throws Exception {
        layOut();
        final JunkClearFragment fragment = scan();
        // The selection before cleaning, later reported as the size freed.
        long selected = fragment.junkListAdapter.getTotalSize();
        fragment.cleanButton.performClick();
        assertEquals(View.VISIBLE, fragment.cleanAnimListView.getVisibility());
        // Seven rows, one per selected item: the game cache, the apk, the residual folder, the
        // log, the temp file, the empty folder and the thumbnails.
        assertEquals(7, fragment.cleanListAdapter.getCount());
        runUntil(this::cleanedViewShown);

        assertEquals(0, fragment.cleanListAdapter.getCount());
        for (File file : new File[]{gameCache, apk, residual, log, tmp, empty, thumbnails}) {
            assertFalse(file.getPath(), file.exists());
        }
        // The apk under Android/data was never listed, so cleaning leaves it.
        assertTrue(apkInData.exists());
        assertEquals(Html.fromHtml(app.getString(R.string.text_size_cleaned, FileSizeFormatter.formatSize(selected))).toString(),
                text(controller.get().findViewById(R.id.junk_clear_cleanned), R.id.tv_cleaned));
    }

    @Test
    public void j7ItemDialogsDeleteTheirItemAloneOrIgnoreItForTheNextScan() throws Exception {
        layOut();
        JunkClearFragment fragment = scan();

        // The residual folder: OK deletes it alone.
        tap(fragment, "Old App");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        runUntil(() -> !residual.exists());
        assertTrue(apk.exists() && gameCache.exists() && log.exists());
        // Only the residual group lost its row; the other files are still on storage.
        assertEquals(0, group(fragment, 2).items.size());

        // The game's cache (its row under the app) and the .apk: ignore whitelists them, by package
        // and by path, and deletes nothing.
        View cacheRow = row(fragment, app.getString(R.string.cache_name));
        // Clicked as a list item at its position, which opens the cache row's dialog with its
        // ignore action.
        fragment.listView.performItemClick(cacheRow, fragment.listView.getPositionForView(cacheRow), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.junk_ignore_text).performClick();
        tap(fragment, apk.getName());
        ShadowDialog.getLatestDialog().findViewById(R.id.junk_ignore_text).performClick();
        // Whitelisting finishes off the main thread, so the loop waits until both entries can be
        // read.
        runUntil(() -> JunkDatabase.isPkgWhitelisted("com.example.game") && JunkDatabase.isJunkWhitelisted(apk.getPath()));
        assertTrue(whitelisted("pkg_whitelist", "pkg", "com.example.game"));
        assertTrue(whitelisted("junk_whitelist", "path", apk.getPath()));
        assertTrue(apk.exists() && gameCache.exists());
        // Both groups lose their rows although nothing was deleted.
        assertEquals(0, group(fragment, 0).items.size() + group(fragment, 1).items.size());

        // The next scan, once cleanupInterval has passed, leaves them out.
        controller.destroy();
        // Moving the last cleanup time back by one interval makes the next screen scan afresh
        // instead of replaying.
        app.lastCleanupTime -= app.cleanupInterval;
        JunkClearFragment next = scan();
        assertEquals(0, group(next, 0).items.size() + group(next, 1).items.size() + group(next, 2).items.size());
        // The four other-junk rows come back, since none of them was whitelisted.
        assertEquals(4, group(next, 3).items.size());
    }

    @Test
    public void j13AFailedDeleteOnRemovableStorageAsksForTheTreeAndRetriesThroughIt() throws Exception {
        write(new File(storage, "Music/song.mp3"), 1000);
        // The removable volume: walked by the scan (its root is the storage root's parent here),
        // but not under primary storage. An empty folder on it is junk.
        final File folder = new File(storage.getParentFile(), "sdcard1/Empty");
        // An empty folder on that volume, listed as junk at scan time.
        folder.mkdirs();
        final JunkClearFragment fragment = scan();
        // Something writes into the folder after the scan, so a plain delete fails.
        write(new File(folder, "late.txt"), 10);
        // Registers the documents provider under the authority the tree URI below names, so the
        // retried delete resolves through it.
        Robolectric.buildContentProvider(StorageDocuments.class).create("com.android.externalstorage.documents");

        fragment.cleanButton.performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tit_choose_sdcard), text(tips.getWindow().getDecorView(), R.id.header_text));
        tips.findViewById(R.id.ok_button).performClick();
        Activity activity = controller.get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // A tree for volume 1234-5678; the app stores its root document.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-5678:");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        runUntil(this::cleanedViewShown);

        assertFalse(folder.exists());
        // The volume id is stored without the trailing colon of the tree id.
        assertEquals("1234-5678", PreferenceHelper.getValue("ROOT_EXTERNAL_STORAGE", "", app));
        assertEquals("content://com.android.externalstorage.documents/tree/1234-5678%3A/document/1234-5678%3A",
                PreferenceHelper.getValue("URI_EXTERNAL_STORAGE", "", app));
    }

    // ---- the rules they rest on ---------------------------------------------------------------

    @Test
    public void whitelistedItemsAreLeftOutOfTheScan() throws Exception {
        layOut();
        write(new File(storage, "logs/kept.log"), 1000);
        // Whitelisting app.log by path leaves kept.log as the only log file.
        JunkDatabase.insertJunkWhitelist("", log.getPath(), true);
        JunkDatabase.insertJunkWhitelist("", apk.getPath(), true);
        // The game and the old app's packages are whitelisted as well, so the cache, apk and
        // residual groups all come up empty.
        JunkDatabase.insertPkgWhitelist("com.example.game");
        JunkDatabase.insertPkgWhitelist("com.example.old");
        JunkClearFragment fragment = scan();

        assertEquals(0, group(fragment, 0).items.size());
        assertEquals(0, group(fragment, 1).items.size());
        assertEquals(0, group(fragment, 2).items.size());
        for (TreeNode node : group(fragment, 3).items) {
            AppScanItem logs = (AppScanItem) node.data;
            if (!logs.path.equals(app.getString(R.string.log_file))) continue;
            assertEquals(1000, logs.size);
            // The log row holds only kept.log's path and its 1000 bytes.
            assertEquals(1, logs.junkPaths.size());
            return;
        }
        fail("no log files row");
    }

    @Test
    public void everyDeleteWakesItsWaiterSoTheRowLeavesTheList() throws Exception {
        layOut();
        // A system package with 20,000 bytes of cache becomes a second row in the cache group.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, 20000);
        final JunkClearFragment fragment = scan();

        // The .apk went away after the scan: deleting its row still takes the row away.
        apk.delete();
        // Deleting a row whose file is already gone still completes and removes the row.
        tap(fragment, apk.getName());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        runUntil(() -> group(fragment, 1).items.isEmpty());

        // Only the system cache is cleaned: back within the interval, it is not listed again.
        row(fragment, "com.example.game").findViewById(R.id.package_selected).performClick();
        // Unchecks the residual and other groups through their headers, found by each group's
        // title.
        for (int group = 2; group <= 3; group++) {
            row(fragment, app.getString(((SizeStats) group(fragment, group).data).count))
                    .findViewById(R.id.junk_group_check_all).performClick();
        }
        // Only the system app's 20,000 bytes remain selected.
        assertEquals(buttonText(20000), fragment.cleanButton.getText().toString());
        fragment.cleanButton.performClick();
        runUntil(this::cleanedViewShown);
        controller.destroy();
        final JunkClearFragment again = showJunkScreen();
        runUntil(() -> again.listView.getVisibility() == View.VISIBLE);
        // The game's cache was not cleaned, so the replayed list shows it as the one cache row.
        assertEquals(1, group(again, 0).items.size());
        assertEquals("com.example.game", ((AppScanItem) group(again, 0).items.get(0).data).packageName);
    }

    @Test
    public void theGroupSizesAddUpToTheTotalAndEachCacheCountsOnce() throws Exception {
        layOut();
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, 20000);
        JunkClearFragment fragment = scan();

        assertEquals(2, group(fragment, 0).items.size());
        // Each cache is counted once: 20,000 + 50,000 = 70,000.
        assertEquals(20000 + 50000, size(group(fragment, 0)));
        long sum = 0;
        for (int i = 0; i < 4; i++) {
            SizeAwareGroup group = group(fragment, i);
            // Each header shows its own group's size, and the four sizes must sum to the total,
            // the large size text and the button.
            View header = row(fragment, app.getString(((SizeStats) group.data).count));
            assertEquals(FileSizeFormatter.formatSizeWithUnit(size(group)), text(header, R.id.junk_group_size));
            sum += size(group);
        }
        assertEquals(sum, fragment.totalJunkSize);
        assertEquals(FileSizeFormatter.formatSizeShort(sum), text(fragment.getView(), R.id.junk_size_text));
        assertEquals(buttonText(sum), fragment.cleanButton.getText().toString());
    }

    @Test
    public void anAppRowAndAnOtherCacheRowCountInTheirOwnGroup() throws Exception {
        // An app row with no paths to track, in a group that has none for its package yet.
        SizeAwareGroup cache = new SizeAwareGroup();
        // A fresh SizeStats starts at size zero.
        cache.data = new SizeStats();
        AppGroupNode appNode = new AppGroupNode();
        appNode.data = new AppScanItem(0, null, 3000, "com.example.game", "Cache", "Cache", "/sdcard/c", null);
        // Merging a node with no paths adds its 3000 bytes to the group, and removing it brings
        // the size back to 0.
        cache.mergeAppNode(appNode);
        assertEquals(3000, size(cache));
        cache.removeItem(appNode);
        assertEquals(0, size(cache));

        // An other-cache row (message 7) joins the other junk, not the residual folders.
        final JunkClearFragment fragment = scan();
        int residuals = group(fragment, 2).items.size();
        int others = group(fragment, 3).items.size();
        // A new 1000-byte item for a package not listed before.
        AppScanItem ads = new AppScanItem(10, null, 1000, "com.example.ads", "Ads", "Ads", null, null);
        // Sent straight to the fragment's handler after the scan has ended, as the scan itself
        // would send it.
        fragment.handler.sendMessage(Message.obtain(fragment.handler, 7, ads));
        // Waits until the handler has taken message 7 off its queue.
        runUntil(() -> !fragment.handler.hasMessages(7));
        assertEquals(residuals, group(fragment, 2).items.size());
        assertEquals(others + 1, group(fragment, 3).items.size());
    }
}
