/*
 * Checks that AlertActivity puts overlayView in its window manager, fills the overlay's header and
 * size texts from the title and msg extras, and removes the overlay on a touch outside it, on a
 * touch outside the activity's own window, and on leaving by back. Window presence is read from
 * Robolectric's ShadowWindowManagerImpl view list.
 */
package com.jalrolix.cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    /**
     * Sends only an ACTION_DOWN at view coordinates, with no matching up event; the return value
     * is whether the view's dispatch consumed it.
     */
    private static boolean touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** The windows that the activity's window manager holds. */
    private static List<View> windows(AlertActivity activity) {
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // getViews holds the views added through this manager and not yet removed, so contains
        // reports whether the overlay is attached.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    @Test
    public void overlayIsAddedAndAnOutsideTouchRemovesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)
                .putExtra("title", "Cache").putExtra("msg", "12 MB");
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class, intent).setup();
        AlertActivity activity = controller.get();
        // Read straight from the field, which the activity has set by the end of setup.
        View overlay = activity.overlayView;
        assertTrue(windows(activity).contains(overlay));
        assertNotNull(overlay.findViewById(R.id.path_text));
        assertEquals("Cache", ((TextView) overlay.findViewById(R.id.header_text)).getText().toString());
        assertEquals("12 MB", ((TextView) overlay.findViewById(R.id.size_text)).getText().toString());

        // The overlay window is touch-modal (no FLAG_NOT_TOUCH_MODAL): a touch outside it reaches
        // its view, in the view's own coordinates.
        assertTrue(touch(overlay, -20, -20));
        // Checked right after the dispatch, so the removal and the finish both happen within the
        // touch handling.
        assertFalse(windows(activity).contains(overlay));
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void aTouchBesideTheActivitysDialogWindowRemovesTheOverlay() {
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)).setup();
        AlertActivity activity = controller.get();
        // The screen's top left corner, in the window's coordinates, as the system delivers it.
        int[] window = new int[2];
        // Subtracting the decor view's screen position from 1 turns screen point (1, 1) into
        // window coordinates; a window placed at (100, 400) gets the event at (-99, -399), which
        // lies outside its bounds.
        activity.getWindow().getDecorView().getLocationOnScreen(window);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1 - window[0], 1 - window[1], 0));
        assertFalse(windows(activity).contains(activity.overlayView));
        // The activity finishes too, so no second touch reaches a removed overlay.
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void leavingByBackRemovesTheOverlay() {
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)).setup();
        AlertActivity activity = controller.get();
        // onBackPressed finishes the activity; the full pause, stop and destroy sequence runs
        // before the check, so the removal may happen in any of those callbacks.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(windows(activity).contains(activity.overlayView));
    }
}
