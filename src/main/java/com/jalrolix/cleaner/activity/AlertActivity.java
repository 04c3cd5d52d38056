/*
 * Shows a title and message, read from the "title" and "msg" extras, in a view added straight to
 * the window manager as a toast-type window. onCreate inflates and attaches that overlay. Both
 * onTouch, for presses on the overlay, and onTouchEvent, for presses the activity itself receives,
 * test a press against the hit rect of the activity's decor view. A press outside that rect
 * removes the overlay and finishes the activity. The shared fields overlayView and windowManager
 * let each step remove the same view that onCreate added, and onDestroy removes it if it is still
 * attached.
 */
package com.jalrolix.cleaner.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;

public class AlertActivity extends Activity implements View.OnTouchListener {

    /**
     * Kept as a field so both touch handlers and onDestroy can remove the exact view that onCreate
     * attached; removing a view that is not attached would throw.
     */
    View overlayView;
    WindowManager windowManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // WRAP_CONTENT sizes the window to the inflated layout, FLAG_WATCH_OUTSIDE_TOUCH asks for
        // touches outside it to be reported, and PixelFormat.TRANSPARENT keeps the surrounding
        // area see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);
        params.windowAnimations = android.R.style.Animation_Translucent;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        overlayView = inflater.inflate(R.layout.dialog_junk_cache_detail, null);

        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");

        overlayView.findViewById(R.id.junk_app_icon);
        ((TextView) overlayView.findViewById(R.id.header_text)).setText(title);
        ((TextView) overlayView.findViewById(R.id.size_text)).setText(msg);
        overlayView.findViewById(R.id.path_text);
        overlayView.findViewById(R.id.junk_ignore_text);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // The overlay is a window of its own, not part of this activity's content, so it stays
        // attached until removeView is called on it, at the latest in onDestroy.
        windowManager.addView(overlayView, params);


        overlayView.setOnTouchListener(this);
        // setFinishOnTouchOutside exists from API 11 on. When it closes the activity, the overlay
        // is taken down only by the check in onDestroy.
        if (Build.VERSION.SDK_INT >= 11) {
            this.setFinishOnTouchOutside(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the first press of a gesture is tested. Returning true consumes the press that
        // closed the overlay.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect dialogBounds = new Rect();
            getWindow().getDecorView().getHitRect(dialogBounds);
            if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
                windowManager.removeView(overlayView);
                finish();
                return true;
            }
        }
        // Presses inside the rect, and every event other than ACTION_DOWN, are left for the
        // overlay's normal handling.
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect dialogBounds = new Rect();
            getWindow().getDecorView().getHitRect(dialogBounds);
            // A press outside the decor hit rect removes the overlay and finishes the activity.
            if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
                windowManager.removeView(overlayView);
                finish();
                return true;
            }
        }
        // Events not handled here fall back to the default Activity handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Finishing by back or otherwise than by a touch leaves the overlay window attached.
        if (overlayView.getParent() != null) {
            windowManager.removeView(overlayView);
        }
    }
}
