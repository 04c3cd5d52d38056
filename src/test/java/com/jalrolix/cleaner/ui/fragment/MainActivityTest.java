/*
 * Robolectric tests for MainActivity's navigation menu, back handling, partner-app launch and
 * tablet panel, plus checks on MyListView, TextButton, StorageStats and BitmapCache. Frame
 * callbacks are paused before each test, so animations and posted work move only when frames()
 * advances the main looper. start() builds the activity and keeps its controller so that destroy()
 * can tear it down after the test. pick() and tap() send input and then let enough time pass for
 * the resulting transitions to settle before the assertions run.
 */
package com.jalrolix.cleaner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.MenuItem;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.ui.view.MyListView;
import com.jalrolix.cleaner.ui.view.TextButton;
import com.jalrolix.cleaner.utils.BitmapCache;
import com.jalrolix.cleaner.utils.StorageStats;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set only by start(). Tests that build their own host activity, or none at all, leave it
     * null, and destroy() skips it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void pauseFrames() {
        // While the choreographer is paused, frame callbacks such as drawer slides and panel
        // resizes run only when looper time is advanced explicitly. This keeps every timing step
        // under the control of frames().
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void destroy() {
        if (controller != null) controller.destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Even frames(0) advances one 16 ms step, so fragment transactions and layout posted
        // during setup run before the caller asserts anything.
        frames(0);
        return controller.get();
    }

    /** Lets ms milliseconds and a frame pass on the main thread, frame by frame. */
    static void frames(int ms) {
        // The loop runs once for each 16 ms step from t = 0 through ms. For example, ms = 0 gives
        // one step (16 ms), and ms = 300 gives t = 0, 16, …, 288, which is 19 steps or 304 ms.
        for (int t = 0; t <= ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    static Fragment shown(MainActivity activity) {
        // Returns whichever fragment currently occupies the container, which is how the tests
        // observe screen changes.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void pick(MainActivity activity, int position) {
        ListView menu = (ListView) activity.findViewById(R.id.nav_list_menu);
        // The click goes through the list's item-click listener, the same path a user's tap takes.
        // The 300 ms that follow let the fragment swap and the drawer close.
        shadowOf(menu).performItemClick(position);
        frames(300);
    }

    @Test
    public void theMenuListsAllSixScreensAndPickingOneShowsIt() {
        MainActivity activity = start();
        ListView menu = (ListView) activity.findViewById(R.id.nav_list_menu);
        // With no stored functions value, the menu holds all six entries.
        assertEquals(6, menu.getAdapter().getCount());
        String[] titles = {activity.getString(R.string.nav_menu_cleaner), activity.getString(R.string.nav_menu_clean_photo_similar),
                activity.getString(R.string.nav_menu_clean_file_duplicate), activity.getString(R.string.nav_menu_support),
                activity.getString(R.string.nav_menu_settings), activity.getString(R.string.nav_menu_mobile_security)};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((MenuItem) menu.getAdapter().getItem(i)).title);
        }
        assertTrue(shown(activity) instanceof JunkClearFragment);
        // In the phone layout, the toolbar's navigation icon is the drawer arrow.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon() instanceof DrawerArrowDrawable);

        activity.drawerLayout.openDrawer(Gravity.START);
        // Position 3 is the support entry in the full six-item list.
        pick(activity, 3);
        assertTrue(shown(activity) instanceof SupportFragment);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void theFunctionsBitsChooseTheEntries() {
        // The helper is initialised here because the value has to be stored before start() builds
        // the menu from it.
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        // 17 is binary 10001. With it the menu holds two entries, and the second is settings,
        // which is the fifth entry of the full list.
        PreferenceHelper.putValue("FUNCTIONS", 17L);
        ListView menu = (ListView) start().findViewById(R.id.nav_list_menu);
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nav_menu_settings),
                ((MenuItem) menu.getAdapter().getItem(1)).title);
    }

    @Test
    public void theRefreshBroadcastRebuildsTheMenuFromTheFunctionsBits() {
        MainActivity activity = start();
        // The value changes after the menu is already built, so only the broadcast below can make
        // the activity rebuild it.
        PreferenceHelper.putValue("FUNCTIONS", 17L);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.jalrolix.cleaner.REFRESH_MENU"));
        // LocalBroadcastManager delivers through a main-thread handler, so the receiver runs only
        // once the looper is advanced.
        frames(0);
        assertEquals(2, ((ListView) activity.findViewById(R.id.nav_list_menu)).getAdapter().getCount());
    }

    @Test
    public void backClosesTheDrawerThenMustBePressedTwiceToLeave() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.drawerLayout;
        // Passing false opens the drawer without animation, so it is fully open before back is
        // pressed.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        // The drawer slides shut as it is drawn, frame by frame.
        for (int i = 0; i < 20; i++) {
            frames(16);
            activity.getWindow().getDecorView().draw(new Canvas());
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The first back press only closes the drawer and does not start the exit sequence.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second press shows the toast, and the third press, made within the window, finishes
        // the activity.
        assertEquals(activity.getString(R.string.press_again_to_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondBackAfterTheWindowShowsTheToastAgain() {
        MainActivity activity = start();
        activity.onBackPressed();
        // frames(2200) advances 138 steps, or 2208 ms, which is past the window. The next press
        // therefore counts as a new first press rather than an exit.
        frames(2200);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutThePartnerAppMobileSecurityShowsItsScreenWhoseButtonOpensTheListing() {
        MainActivity activity = start();
        // Position 5 is mobile security. No partner package is registered in this test.
        pick(activity, 5);
        assertTrue(shown(activity) instanceof MobileSecurityFragment);
        activity.findViewById(R.id.btn_mobile).performClick();
        frames(0);
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals("market", listing.getData().getScheme());
    }

    @Test
    public void withoutAStoreTheListingButtonLeavesTheScreenAsItIs() {
        MainActivity activity = start();
        pick(activity, 5);
        // With activity checking on, starting an intent that no installed activity resolves throws
        // instead of being recorded. The market intent then finds no store, and the screen is
        // expected to remain unchanged.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_mobile).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(shown(activity) instanceof MobileSecurityFragment);
    }

    @Test
    public void withThePartnerAppInstalledMobileSecurityLaunchesIt() {
        ComponentName partner = new ComponentName("com.visc.mobilesecurity.global", "com.visc.mobilesecurity.global.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The partner is registered as a MAIN/LAUNCHER activity so that a launch-intent lookup for
        // its package finds it.
        packages.addActivityIfNotPresent(partner);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(partner, launcher);
        MainActivity activity = start();
        pick(activity, 5);
        assertEquals(partner, shadowOf(activity).getNextStartedActivity().getComponent());
        // Picking the entry launches the partner app instead of swapping fragments, so the cleaner
        // screen stays shown.
        assertTrue(shown(activity) instanceof JunkClearFragment);
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    public void theTabletLayoutHasTheSlidingPanelInsteadOfTheDrawer() {
        MainActivity activity = start();
        assertEquals(null, activity.drawerLayout);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.nav_width),
                activity.findViewById(R.id.nav_view).getLayoutParams().width);
        pick(activity, 4);
        assertTrue(shown(activity) instanceof SettingFragment);
    }

    static void tap(View view, float x, float y) {
        // A down event at time 0 and an up event at 50 ms on the same point form a tap. The 240 ms
        // that follow let the panel's width change finish.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(240);
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp")
    public void onAPortraitTabletATapBelowTheMenuOpensThePanelAndATapOnTheShadeClosesIt() {
        MainActivity activity = start();
        View panel = activity.findViewById(R.id.nav_view);
        View shade = activity.findViewById(R.id.layout_shadow);
        // The tap lands 10 px above the panel's bottom edge, below the menu rows.
        tap(panel, 10, panel.getHeight() - 10);
        // When expanded, the panel widens from nav_width to nav_width_max and the shade becomes
        // visible over the content.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.nav_width_max), panel.getWidth());
        assertEquals(View.VISIBLE, shade.getVisibility());
        tap(shade, 10, 10);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.nav_width), panel.getWidth());
        assertEquals(View.GONE, shade.getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp")
    public void onALandscapeTabletThePanelStaysOpenWithItsTitles() {
        MainActivity activity = start();
        ListView menu = (ListView) activity.findViewById(R.id.nav_list_menu);
        // Reads the title view inside the first menu row, which exists only after layout has
        // created the row's views.
        TextView title = (TextView) menu.getChildAt(0).findViewById(R.id.tv_item_menu);
        assertEquals(activity.getString(R.string.nav_menu_cleaner), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.nav_width_max),
                activity.findViewById(R.id.nav_view).getWidth());
    }

    @Test
    public void aTapOnAShortListRowHandsItsReleaseToTheListOnce() {
        // A plain Activity hosts the list here, so controller stays null and this activity is not
        // destroyed after the test.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyListView list = new MyListView(host);
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        host.setContentView(list);
        frames(0);
        // A one-element array lets the lambda count events, since a captured local variable cannot
        // be reassigned.
        int[] ups = {0};
        list.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) ups[0]++;
            // Returning false leaves the event unconsumed, so the list still receives and handles
            // it.
            return false;
        });
        tap(list, 10, 10);
        assertEquals(1, ups[0]);
    }

    @Test
    public void aButtonTakesADrawableOrAnOpaqueWhiteBackground() {
        Context app = RuntimeEnvironment.getApplication();
        // This button is built only to show that a drawable-resource background is accepted during
        // construction.
        new TextButton(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@drawable/bg_button_rectangle").build());
        TextButton white = new TextButton(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#ffffffff").build());
        LayerDrawable background = (LayerDrawable) white.getBackground();
        // The colour is read from the shape layer whose id is spelled shape_bacground in the
        // resources.
        assertEquals(Color.WHITE, ((GradientDrawable) background.findDrawableByLayerId(R.id.shape_bacground)).getColor().getDefaultColor());
    }

    @Test
    public void theDataAndPrimaryStorageCountOnceThoughTheVolumeListNamesThem() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes the block count, free blocks and available blocks: 100 blocks for
        // data and 300 for external storage.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300, 100, 100);
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // The two volumes point at the same directories already registered above, so counting them
        // again would inflate the total.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("data", Environment.getDataDirectory(), "Data",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Primary",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        StorageStats stats = new StorageStats(app);
        stats.refresh();
        // 100 + 300 = 400 blocks, which means each location is counted once even though it appears
        // both directly and as a volume.
        assertEquals(400L * ShadowStatFs.BLOCK_SIZE, stats.totalSize);
    }

    @Test
    public void theIconCacheLimitCountsBytes() {
        // The cache is private, so the test reads it by reflection.
        LruCache<String, Bitmap> icons = ReflectionHelpers.getField(new BitmapCache(), "memoryCache");
        icons.put("com.example", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // A 10×10 ARGB_8888 bitmap uses 4 bytes per pixel, so 100 pixels × 4 = 400. A size of 400
        // means the cache's limit counts bytes, not entries.
        assertEquals(400, icons.size());
    }
}
