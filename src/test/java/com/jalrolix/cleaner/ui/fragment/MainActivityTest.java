package com.jalrolix.cleaner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.MenuItem;
import com.jalrolix.cleaner.common.PreferenceHelper;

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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void destroy() {
        if (controller != null) controller.destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        frames(0);
        return controller.get();
    }

    /** Lets ms milliseconds and a frame pass on the main thread, frame by frame. */
    static void frames(int ms) {
        for (int t = 0; t <= ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void pick(MainActivity activity, int position) {
        ListView menu = (ListView) activity.findViewById(R.id.nav_list_menu);
        shadowOf(menu).performItemClick(position);
        frames(300);
    }

    @Test
    public void theMenuListsAllSixScreensAndPickingOneShowsIt() {
        MainActivity activity = start();
        ListView menu = (ListView) activity.findViewById(R.id.nav_list_menu);
        assertEquals(6, menu.getAdapter().getCount());
        String[] titles = {activity.getString(R.string.nav_menu_cleaner), activity.getString(R.string.nav_menu_clean_photo_similar),
                activity.getString(R.string.nav_menu_clean_file_duplicate), activity.getString(R.string.nav_menu_support),
                activity.getString(R.string.nav_menu_settings), activity.getString(R.string.nav_menu_mobile_security)};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((MenuItem) menu.getAdapter().getItem(i)).title);
        }
        assertTrue(shown(activity) instanceof JunkClearFragment);
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon() instanceof DrawerArrowDrawable);

        activity.drawerLayout.openDrawer(Gravity.START);
        pick(activity, 3);
        assertTrue(shown(activity) instanceof SupportFragment);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void theFunctionsBitsChooseTheEntries() {
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        PreferenceHelper.putValue("FUNCTIONS", 17L);
        ListView menu = (ListView) start().findViewById(R.id.nav_list_menu);
        assertEquals(2, menu.getAdapter().getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nav_menu_settings),
                ((MenuItem) menu.getAdapter().getItem(1)).title);
    }

    @Test
    public void backClosesTheDrawerThenMustBePressedTwiceToLeave() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.drawerLayout;
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        // The drawer slides shut as it is drawn, frame by frame.
        for (int i = 0; i < 20; i++) {
            frames(16);
            activity.getWindow().getDecorView().draw(new Canvas());
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_to_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondBackAfterTheWindowShowsTheToastAgain() {
        MainActivity activity = start();
        activity.onBackPressed();
        frames(2200);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutThePartnerAppMobileSecurityShowsItsScreenWhoseButtonOpensTheListing() {
        MainActivity activity = start();
        pick(activity, 5);
        assertTrue(shown(activity) instanceof MobileSecurityFragment);
        activity.findViewById(R.id.btn_mobile).performClick();
        frames(0);
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals("market", listing.getData().getScheme());
    }

    @Test
    public void withThePartnerAppInstalledMobileSecurityLaunchesIt() {
        ComponentName partner = new ComponentName("com.visc.mobilesecurity.global", "com.visc.mobilesecurity.global.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(partner);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(partner, launcher);
        MainActivity activity = start();
        pick(activity, 5);
        assertEquals(partner, shadowOf(activity).getNextStartedActivity().getComponent());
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
        tap(panel, 10, panel.getHeight() - 10);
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
        TextView title = (TextView) menu.getChildAt(0).findViewById(R.id.tv_item_menu);
        assertEquals(activity.getString(R.string.nav_menu_cleaner), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.nav_width_max),
                activity.findViewById(R.id.nav_view).getWidth());
    }
}
