/*
 * Exercises the duplicate-files screen of MainActivity on files written to external storage and
 * indexed by running DuplicateFileScanThread on the test thread. Each test writes files with fixed
 * modification times, indexes them, opens the screen from the navigation menu and joins the
 * fragment's scan thread, then reads the groups back from the laid-out list rows. Deletion runs
 * off the main thread, so await alternates short sleeps with settle until the list shows the
 * expected state. The removable-storage tests turn a listed file into a non-empty folder so that a
 * plain delete is refused, then check whether a document-tree grant is requested and used through
 * the StorageDocuments provider.
 */
package com.jalrolix.cleaner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.database.FileDatabase;
import com.jalrolix.cleaner.model2.AppInfo;
import com.jalrolix.cleaner.scan.StorageUtils;
import com.jalrolix.cleaner.service.DuplicateFileScanThread;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * The duplicate files screen and its removable-storage grant, on files laid out on the
 * storage and indexed by the app's own indexer. A tall screen lays out every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DuplicateFileFragmentTest {
    /**
     * Base modification time in milliseconds; each file's time is this plus whole minutes (60000
     * ms each), which decides the newest file of a group.
     */
    private static final long T = 1500000000000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private View screen;

    @Before
    public void setUp() {
        // Frames follow the clock (the junk screen shows first). The index and the event bus are
        // this test's own: a junk screen left by another test would answer the delete events too.
        ShadowChoreographer.setPaused(true);
        // Nulling these static singletons gives each test a new event bus and a new index, so
        // subscribers and rows from earlier tests take no part.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(FileDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FileDatabase.class, "database", null);
        PreferenceHelper.init(app);
    }

    @After
    public void tearDown() {
        // Destroying the activity ends the screen so it no longer answers events once the test is
        // over.
        if (controller != null) controller.destroy();
    }

    private static File write(File dir, String name, String content, long time) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
        // Set after the content is written, since writing would otherwise move the time.
        file.setLastModified(time);
        return file;
    }

    /** Runs what is due, over two frames: a change lays out in the frame after it. */
    private static void settle() {
        // Two passes, because a change made while one frame is handled is laid out only in the
        // next; the 100 ms sleep moves the clock so frame callbacks come due.
        for (int i = 0; i < 2; i++) {
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the delete thread and the screen work until the condition holds (at most about 3 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks before each pass, for up to 100 passes of a 10 ms real sleep plus a settle; when
        // time runs out it returns quietly and the assertions after it fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            settle();
        }
    }

    /** Opens the menu's duplicate-files entry and waits for its scan of the index. */
    private void openDuplicateScreen() throws InterruptedException {
        ((Thread) ReflectionHelpers.getField(openMenuEntry(), "scanThread")).join(20000);
        // The scan thread was joined for up to 20 s before this, so the list it filled is laid out
        // before groups are read.
        settle();
    }

    /** Opens the menu's duplicate-files entry; its scan thread has started. */
    private DuplicateFileFragment openMenuEntry() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        ListView nav = (ListView) main.findViewById(R.id.nav_list_menu);
        int position = 0;
        // Finds the entry by its title, not a fixed index; the loop assumes the entry is present.
        while (!main.navItems.get(position).title.equals(main.getString(R.string.nav_menu_clean_file_duplicate))) {
            position++;
        }
        nav.performItemClick(nav.getChildAt(position), position, position);
        // Moves the clock so the fragment transaction and its frames run when the looper is
        // drained.
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        DuplicateFileFragment fragment = (DuplicateFileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        screen = fragment.getView();
        return fragment;
    }

    /** The groups shown, each as its file names; a checked file's name is marked with "+". */
    private Set<Set<String>> shownGroups() {
        Set<Set<String>> groups = new HashSet<>();
        ListView list = (ListView) screen.findViewById(R.id.similar_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children with no file grid, such as headers, are skipped.
            ViewGroup files = (ViewGroup) list.getChildAt(i).findViewById(R.id.item_grid_view);
            if (files == null) continue;
            Set<String> group = new TreeSet<>();
            for (int j = 0; j < files.getChildCount(); j++) {
                View row = files.getChildAt(j);
                boolean checked = ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
                // Names go into a TreeSet and groups into a HashSet, so comparisons ignore both
                // file order and group order.
                group.add((checked ? "+" : "") + ((TextView) row.findViewById(R.id.tv_name)).getText());
            }
            groups.add(group);
        }
        return groups;
    }

    private View row(String name) {
        ListView list = (ListView) screen.findViewById(R.id.similar_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup files = (ViewGroup) list.getChildAt(i).findViewById(R.id.item_grid_view);
            for (int j = 0; files != null && j < files.getChildCount(); j++) {
                if (((TextView) files.getChildAt(j).findViewById(R.id.tv_name)).getText().equals(name)) {
                    return files.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The tips dialogs (storage-tree request) now showing. */
    private static int tipsShowing() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are showing and contain the don't-ask layout count as
            // storage-grant requests.
            if (dialog.isShowing() && dialog.findViewById(R.id.dont_ask_layout) != null) count++;
        }
        return count;
    }

    private static Set<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    @Test
    public void theMenuEntryListsTheGroupsKeepsTheNewestAndDeletesTheSelection() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        // The a files share content a minute apart, b1 is newer than b2, and u has no twin, so
        // only the a and b groups are listed.
        File a1 = write(dir, "a1.txt", "alpha content", T);
        File a2 = write(dir, "a2.txt", "alpha content", T + 60000);
        File a3 = write(dir, "a3.txt", "alpha content", T + 120000);
        File b1 = write(dir, "b1.mp3", "bravo content", T + 180000);
        File b2 = write(dir, "b2.mp3", "bravo content", T);
        File u = write(dir, "u.txt", "unique content", T);
        // With chooseNewestFile off the list opens with nothing checked, as the first assertion
        // below shows.
        PreferenceHelper.putValue("chooseNewestFile", false);
        new DuplicateFileScanThread(app).run();
        openDuplicateScreen();

        assertEquals(new HashSet<>(Arrays.asList(set("a1.txt", "a2.txt", "a3.txt"), set("b1.mp3", "b2.mp3"))), shownGroups());
        assertEquals("5 duplicate files found", ((TextView) screen.findViewById(R.id.total_found_image)).getText().toString());
        // The keep-newest switch checks every file but the newest of each group, so a3 and b1 stay
        // unchecked.
        screen.findViewById(R.id.switch_best_pic).performClick();
        settle();
        assertEquals(new HashSet<>(Arrays.asList(set("+a1.txt", "+a2.txt", "a3.txt"), set("b1.mp3", "+b2.mp3"))), shownGroups());

        // Unchecking a2 leaves a1 and b2 selected, which the confirm dialog reports as two files.
        row("a2.txt").findViewById(R.id.checkbox).performClick();
        settle();
        screen.findViewById(R.id.bottom_button).performClick();
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Selected: 2 files", ((TextView) confirm.findViewById(R.id.pic_number)).getText().toString());
        confirm.findViewById(R.id.ok_button).performClick();
        // After the delete, group a keeps a2 and a3, and group b, down to one file, is no longer
        // shown.
        await(() -> shownGroups().size() == 1);
        assertFalse(a1.exists());
        assertFalse(b2.exists());
        assertTrue(a2.exists() && a3.exists() && b1.exists() && u.exists());
        assertEquals(new HashSet<>(Arrays.asList(set("a2.txt", "a3.txt"))), shownGroups());
    }

    @Test
    public void eachCrc32IsOneGroupWhoseNewestFileIsKeptATieGoingToTheFileIndexedLater() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Rules");
        // p1 and p2 share the newest time; p2 lies in a subfolder and, per the test's name, is
        // indexed later, so it is the file kept.
        write(dir, "p1.txt", "pear content", T + 60000);
        write(new File(dir, "later"), "p2.txt", "pear content", T + 60000);
        write(dir, "p0.txt", "pear content", T);
        write(dir, "q1.txt", "plum content", T + 120000);
        write(dir, "q2.txt", "plum content", T);
        new DuplicateFileScanThread(app).run();
        // The buckets as the screen's scan builds them.
        ApplicationEx.getInstance().scanning = true;
        LinkedHashMap<String, List<AppInfo>> buckets = new LinkedHashMap<>();
        for (String crc : FileDatabase.findDuplicateCrcs()) {
            buckets.put(crc, FileDatabase.getInstance(app).getFilesByCrc32(crc));
        }
        // groupDuplicates marks each bucket in place: isChecked on the file kept and isSystem on
        // the others, read back below as "kept " and "+".
        DuplicateFileFragment.newInstance().groupDuplicates(buckets);
        Set<Set<String>> groups = new HashSet<>();
        for (List<AppInfo> bucket : buckets.values()) {
            Set<String> group = new TreeSet<>();
            // packageName holds the file name in these entries.
            for (AppInfo file : bucket) group.add((file.isChecked ? "kept " : "") + (file.isSystem ? "+" : "") + file.packageName);
            groups.add(group);
        }
        assertEquals(new HashSet<>(Arrays.asList(set("+p0.txt", "+p1.txt", "kept p2.txt"), set("kept q1.txt", "+q2.txt"))), groups);
        // The screen was never shown: its queued messages are dropped.
        ApplicationEx.getInstance().scanning = false;
        // Draining the looper with the flag cleared lets the queued messages run and be dropped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeleteRefusedOnRemovableStorageAsksForTheTreeAndIsRetriedThroughIt() throws Exception {
        // Outside the primary storage, under the storage root the app indexes.
        File card = new File(StorageUtils.getStorageRoots(app).get(0), "ABCD-1234");
        // The folder name matches the volume id in the tree URI granted below.
        File r1 = write(card, "r1.txt", "removable copy", T);
        File r2 = write(card, "r2.txt", "removable copy", T + 60000);
        new DuplicateFileScanThread(app).run();
        // Registers StorageDocuments under the external storage documents authority, so the
        // granted tree resolves to it for the retried delete.
        Robolectric.setupContentProvider(StorageDocuments.class, "com.android.externalstorage.documents");
        openDuplicateScreen();
        // The card refuses a plain delete of r1: it has become a folder with content.
        r1.delete();
        write(r1, "inner", "kept by the card", T);

        // Tapping a row opens its information dialog, whose text includes the full path; OK there
        // deletes that single file.
        row("r1.txt").performClick();
        settle();
        Dialog information = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) information.findViewById(R.id.tv_text2)).getText().toString().contains(r1.getPath()));
        information.findViewById(R.id.ok_button).performClick();
        await(() -> tipsShowing() > 0);
        assertEquals(1, tipsShowing());
        // OK on the tips dialog launches the document tree picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        ShadowActivity host = shadowOf(controller.get());
        ShadowActivity.IntentForResult asked = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        // Only the low 16 bits are compared, because a support fragment's request carries the
        // fragment's index in the upper bits.
        assertEquals(44, asked.requestCode & 0xffff);
        // The tree of volume ABCD-1234, through which the refused delete of r1 is retried.
        host.receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3A")));
        await(() -> shownGroups().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_picture_layout).getVisibility());
        // The stored URI is the root document of the granted tree.
        assertEquals("content://com.android.externalstorage.documents/tree/ABCD-1234%3A/document/ABCD-1234%3A",
                PreferenceHelper.getValue("URI_EXTERNAL_STORAGE", "", app));
        assertFalse(r1.exists());
        assertTrue(r2.exists());
    }

    @Test
    public void aFileAlreadyGoneHoldsNothingUpAndARefusedFileLeftUngrantedStaysListed() throws Exception {
        // One group on the card; the index lists x0, x1, x2, x3 in this order (x3 is the newest).
        File card = new File(StorageUtils.getStorageRoots(app).get(0), "EFGH-5678");
        // x0 will be gone before the delete, x2 will be a non-empty folder, x1 stays deletable and
        // x3, the newest, is kept.
        File gone = write(card, "x0.txt", "card copy of x", T);
        File deletable = write(new File(card, "d1"), "x1.txt", "card copy of x", T + 60000);
        File refused = write(new File(card, "d1/d2"), "x2.txt", "card copy of x", T + 120000);
        write(new File(card, "d1/d2/d3"), "x3.txt", "card copy of x", T + 180000);
        new DuplicateFileScanThread(app).run();
        openDuplicateScreen();
        gone.delete();
        refused.delete();
        write(refused, "inner", "kept by the card", T);

        screen.findViewById(R.id.bottom_button).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        await(() -> tipsShowing() > 0);
        assertEquals(1, tipsShowing());
        // Cancelling the grant leaves x2 in place, while the missing x0 is treated as done and x1
        // is deleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        await(() -> !shownGroups().contains(set("+x0.txt", "+x1.txt", "+x2.txt", "x3.txt")));
        assertFalse(deletable.exists());
        assertTrue(refused.exists());
        // The group still shows x2, checked, beside the kept x3.
        assertEquals(new HashSet<>(Arrays.asList(set("+x2.txt", "x3.txt"))), shownGroups());
    }

    @Test
    public void aRefusedFileOnThePrimaryStorageWithNoTreeFailsAtOnce() throws Exception {
        // One group on the primary storage; the index lists y1, y2, y3 in this order.
        File dir = new File(Environment.getExternalStorageDirectory(), "Keep");
        // y1 will be a non-empty folder on primary storage, where no grant is asked for, so its
        // delete fails with no tips dialog.
        File refused = write(dir, "y1.txt", "primary copy of y", T);
        File deletable = write(new File(dir, "d1"), "y2.txt", "primary copy of y", T + 60000);
        write(new File(dir, "d1/d2"), "y3.txt", "primary copy of y", T + 120000);
        new DuplicateFileScanThread(app).run();
        openDuplicateScreen();
        refused.delete();
        write(refused, "inner", "kept by the storage", T);

        screen.findViewById(R.id.bottom_button).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        await(() -> !shownGroups().contains(set("+y1.txt", "+y2.txt", "y3.txt")));
        assertFalse(deletable.exists());
        // No grant request appeared at any point.
        assertEquals(0, tipsShowing());
        assertEquals(new HashSet<>(Arrays.asList(set("+y1.txt", "y3.txt"))), shownGroups());
    }

    @Test
    public void leavingTheScreenWhileAnotherScanRunsEndsItsScanQuietly() throws Exception {
        // Sets the running flag before the screen opens, as if another duplicate scan were under
        // way.
        PreferenceHelper.putValue("RUNNING_DUPLICATE_FILE", true);
        Thread scan = (Thread) ReflectionHelpers.getField(openMenuEntry(), "scanThread");
        Throwable[] thrown = new Throwable[1];
        // Records any exception that ends the scan thread, which join alone would not show.
        scan.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        // The activity goes through pause, stop and destroy while the scan thread is still live;
        // controller is cleared so tearDown does not destroy it a second time.
        controller.pause().stop().destroy();
        controller = null;
        scan.join(10000);
        // The thread must have ended within ten seconds and with no uncaught exception.
        assertFalse(scan.isAlive());
        assertEquals(null, thrown[0]);
    }
}
