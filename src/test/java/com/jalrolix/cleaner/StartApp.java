/*
 * Plays the app's start-up under Robolectric: each requested activity is built and set up, the
 * main looper is run in 20 ms clock steps while started services are created, and the next started
 * activity replaces the current one. When none follows, the last activity's class, support
 * fragments and visible texts are printed, and its decor view is laid out at 1080x1920 and
 * rendered into a PNG.
 */
package com.jalrolix.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): Robolectric plays the host. It launches the activity that the
 * manifest declares as the launcher, follows each activity that the app starts, and prints and
 * draws the screen that is showing. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws IOException {
        // Frames follow the clock, as on a device.
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's main launcher activity; when the package has none the intent is
        // null and the loop below never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The host starts each activity and service the app asks for, until no activity is asked
        // for within 5 s.
        while (intent != null) {
            // setup() drives create, start and resume and makes the window visible, so the first
            // layout and any startActivity calls made in those callbacks happen here.
            activity = Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().get();
            intent = null;
            // The window is 250 steps of 20 ms, 5000 ms in all, and ends at the first step that
            // finds a started activity.
            for (int i = 0; i < 250 && intent == null; i++) {
                // Robolectric's sleep advances its clock, so delayed messages and paused frames
                // fall due before idle() runs them.
                SystemClock.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                Intent service;
                // Drains every queued service start: each service is created and given one start
                // command with flags 0 and start id 1.
                while ((service = shadowOf((Application) app).getNextStartedService()) != null) {
                    Robolectric.buildService((Class<? extends Service>) classOf(service), service).create().startCommand(0, 1);
                }
                // Takes the next activity the current one started; a non-null result ends this
                // window.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        System.out.println("Activity: " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("Screen: " + fragment.getClass().getName());
            }
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // An exact 1080x1920 measure and layout gives the picture a phone-sized frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; without a target folder FileOutputStream
        // throws FileNotFoundException.
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks the tree depth first; a view that isShown reports hidden cuts off its whole subtree,
     * and any TextView subclass, such as a Button, counts.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
