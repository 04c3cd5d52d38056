/*
 * Robolectric tests of the settings screen, opened from MainActivity's drawer before each test:
 * the version line, the language dialog and its saved preference, and the two ignore lists. Each
 * list reads junkdb on a loader thread and lets the user delete rows. Each test seeds junkdb with
 * static inserts and opens a list. It then waits in loadedList for the progress view to clear, and
 * checks rows, deletions and the empty view. The drawer helpers pick, shown and frames come from
 * MainActivityTest. The last test holds a loader inside its EventBus post to show that rows reach
 * the adapter only once the main thread runs.
 */
package com.jalrolix.cleaner.ui.fragment;

import static com.jalrolix.cleaner.ui.fragment.MainActivityTest.pick;
import static com.jalrolix.cleaner.ui.fragment.MainActivityTest.shown;
import static com.jalrolix.cleaner.ui.fragment.MainActivityTest.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.model.ObjectHolder;

import de.greenrobot.event.EventBus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openSettings() {
        // Each test has its own data folder: drop the junkdb connection an earlier test opened.
        ReflectionHelpers.setStaticField(JunkDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(JunkDatabase.class, "database", null);
        // With the choreographer paused, frame callbacks wait for the clock, so layout happens
        // only where the tests call frames.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        frames(0);
        // Index 4 of the drawer menu is the entry these tests start from; the back press in the
        // app-list test expects SettingFragment again.
        pick(activity, 4);
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    /**
     * Clicks the view with the given id, then runs frames(0) so what the click posted is processed
     * before the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        frames(0);
    }

    /** Waits for the list's loader thread, then lays the rows out. */
    private ListView loadedList() throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep, about five seconds, while the progress view
        // stays visible; each round runs frames(0) so the loader's result, posted to the main
        // thread, can hide it. If it never hides, the loop just ends and the asserts that follow
        // fail.
        for (int i = 0; i < 500 && activity.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            frames(0);
        }
        // frames(50) after the progress clears gives the list its layout pass, so getChildAt
        // returns row views.
        frames(50);
        return (ListView) activity.findViewById(R.id.list);
    }

    @Test
    public void theVersionIsShownAndALanguagePickIsSaved() {
        // The version line is the setting_version string formatted with "1.0".
        assertEquals(activity.getString(R.string.setting_version, "1.0"),
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        click(R.id.tv_setting_language);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With no language saved yet the dialog marks index 0; clicking the row at adapter
        // position 1 must store 1 under "language".
        assertEquals(0, dialog.getSelectedIndex());
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, (int) (Integer) PreferenceHelper.getValue("language", 0, activity));
    }

    @Test
    public void theIgnoredAppsAreListedAndDeletingOneRemovesItFromJunkdb() throws Exception {
        // Opens junkdb in this test's data folder before the static inserts use it.
        JunkDatabase.getInstance(activity);
        JunkDatabase.insertPkgWhitelist("com.example.ignored");
        // Only the second package is installed, with a label; the first is whitelisted without
        // being installed, so its row falls back to the package name, as the asserts below check.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.labelled";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.name = "Labelled";
        installed.applicationInfo.nonLocalizedLabel = "Labelled";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(installed);
        JunkDatabase.insertPkgWhitelist("com.example.labelled");

        click(R.id.tv_ignore_app_list);
        assertTrue(shown(activity) instanceof AppIgnoreListFragment);
        // The ignore lists show the back arrow instead of the drawer toggle.
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon() instanceof DrawerArrowDrawable);
        ListView list = loadedList();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.example.ignored", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Labelled", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // Deleting row 0 removes the package from junkdb at once and sets cleanupPaused on the
        // application.
        list.getChildAt(0).findViewById(R.id.ib_del).performClick();
        assertFalse(JunkDatabase.isPkgWhitelisted("com.example.ignored"));
        assertTrue(((ApplicationEx) activity.getApplication()).cleanupPaused);
        // The labelled package has moved up to row 0, so the same child is clicked again; after
        // that the list is empty and no_list_layout shows.
        list.getChildAt(0).findViewById(R.id.ib_del).performClick();
        frames(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_list_layout).getVisibility());

        // Back returns from the ignore list to the settings screen.
        activity.onBackPressed();
        frames(0);
        assertTrue(shown(activity) instanceof SettingFragment);
    }

    @Test
    public void theIgnoredFilesAreListedByNameOrPathAndDeletingOneRemovesItFromJunkdb() throws Exception {
        JunkDatabase.getInstance(activity);
        // The entry added with true is the one expected in the list, shown by the file name from
        // its path since its name is empty; the one added with false is not listed, hence a count
        // of 1.
        JunkDatabase.insertJunkWhitelist("", "/sdcard/logs/a.log", true);
        JunkDatabase.insertJunkWhitelist("Android data", "/sdcard/Android/data", false);

        click(R.id.tv_ignore_file_list);
        assertTrue(shown(activity) instanceof FileIgnoreListFragment);
        ListView list = loadedList();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a.log", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.ib_del).performClick();
        assertFalse(JunkDatabase.isJunkWhitelisted("/sdcard/logs/a.log"));
        frames(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_list_layout).getVisibility());
    }

    /** Holds a list's loader thread at its post until the test lets it go. */
    public static class LoaderPost {
        /**
         * reached tells the test the post arrived; go lets the loader continue.
         */
        final CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);

        /**
         * greenrobot EventBus calls onEvent on the posting thread, so the loader that posts the
         * ObjectHolder blocks here until the test counts go down, for at most 5 s.
         */
        public void onEvent(ObjectHolder holder) throws InterruptedException {
            reached.countDown();
            go.await(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void theIgnoreListsTakeTheLoadedRowsOnTheMainThread() throws Exception {
        JunkDatabase.getInstance(activity);
        JunkDatabase.insertPkgWhitelist("com.example.ignored");
        JunkDatabase.insertJunkWhitelist("", "/sdcard/logs/a.log", true);
        // Runs the same check for both ignore lists, with a fresh LoaderPost for each.
        for (int entry : new int[] {R.id.tv_ignore_app_list, R.id.tv_ignore_file_list}) {
            LoaderPost post = new LoaderPost();
            EventBus.getDefault().register(post);
            click(entry);
            // Fails if the loader does not post within 5 s.
            assertTrue(post.reached.await(5, TimeUnit.SECONDS));
            // The loader is done, but the main thread has not run since: the list is unchanged.
            assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
            post.go.countDown();
            // Unregistered so the next list's post goes only to its own LoaderPost.
            EventBus.getDefault().unregister(post);
            // Once released, the row reaches the adapter through the main thread, which loadedList
            // runs.
            assertEquals(1, loadedList().getAdapter().getCount());
            // Back to settings so the next entry's view can be clicked.
            activity.onBackPressed();
            frames(0);
        }
    }
}
