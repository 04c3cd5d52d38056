/*
 * One Robolectric test of the app's start. The application starts CleanerService, and the launcher
 * intent opens SplashActivity, whose bar reaches 100 before it starts MainActivity and finishes.
 * MainActivity, built from that intent, shows JunkClearFragment in its container and has a drawer
 * layout.
 */
package com.jalrolix.cleaner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ApplicationEx;
import com.jalrolix.cleaner.service.CleanerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherSplashFillsItsBarAndOpensTheJunkScreenUnderTheDrawer() {
        // Frames follow the clock, as on a device: the scan spinners restart themselves each turn.
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationEx);
        // The first service the application started is CleanerService.
        assertEquals(CleanerService.class.getName(),
                shadowOf((ApplicationEx) app).getNextStartedService().getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity splash = splashController.get();
        Intent next = null;
        // Up to 500 rounds of 20 ms of clock and a looper pass, 10 s of clock at most, until the
        // splash starts its next activity.
        for (int i = 0; i < 500 && next == null; i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progress)).getProgress());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        // Runs what setup posted to the main looper before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof JunkClearFragment);
        assertNotNull(main.findViewById(R.id.drawer_layout));
        // Both controllers are destroyed at the end of the test.
        splashController.destroy();
        mainController.destroy();
    }
}
