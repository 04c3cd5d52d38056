/*
 * Drives a side panel whose layout width moves between a collapsed width and an expanded width,
 * both read from dimension resources, by dragging, flinging and tapping. onTouch turns a gesture
 * into width changes. On release it either hands the measured velocity to a Scroller stepped by
 * FlingRunnable, or calls settle, which animates to one end through expand or collapse. Every
 * width change in the class goes through setPanelWidth, which clamps the width, tells each
 * OffsetListener the open fraction, and shows, fades or hides the content view. The touch fields
 * hold per-gesture state that ACTION_DOWN resets and the release branch reads, so events are
 * expected in DOWN, MOVE, then UP or CANCEL order.
 */
package com.jalrolix.cleaner.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.bitel.escudo.cleaner.R;

import java.util.ArrayList;

public class SlidingPanelController implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "d";
    /**
     * When false, onTouch returns false without handling the event, collapseIfEnabled does
     * nothing, and a click cannot expand the panel.
     */
    public boolean enabled = true;
    VelocityTracker velocityTracker;
    /**
     * startX and lastX are raw x positions in the touched view; totalMovement sums absolute x
     * steps, so back-and-forth jitter still counts toward the touch slop.
     */
    float startX, lastX, totalMovement;
    /**
     * Per-gesture flags: touchedPanel once a move lands at or left of the panel's width, pastSlop
     * once movement exceeds the slop, sliding once both hold, and unfinished when the down
     * interrupted a running fling.
     */
    boolean touchedPanel, pastSlop, sliding, unfinished;
    ViewConfiguration viewConfiguration;
    private int maxWidth;
    private ViewGroup panel;
    private FlingRunnable flinger;
    /**
     * Written only by setPanelWidth, which sets it true exactly when the clamped width equals
     * minWidth.
     */
    private boolean closed = true;
    private ArrayList<OffsetListener> offsetListeners = new ArrayList<>();

    private int minWidth;

    private View contentView;

    public SlidingPanelController(ViewGroup panel, View contentView) {
        viewConfiguration = ViewConfiguration.get(panel.getContext());
        this.panel = panel;
        this.contentView = contentView;
        minWidth = panel.getContext().getResources().getDimensionPixelSize(R.dimen.nav_width);
        maxWidth = panel.getContext().getResources().getDimensionPixelSize(R.dimen.nav_width_max);
        flinger = new FlingRunnable(this.panel);
    }

    /**
     * Picks an end from the release velocity in pixels per second. Below 100 either way the nearer
     * end wins, so velocity 50 with fraction 0.6 expands; otherwise the sign decides, so -300
     * collapses. A velocity of exactly 0 always takes the fraction branch.
     */
    private void settle(float velocityX) {
        if (Math.abs(velocityX) < 100) {
            if (getOpenFraction() < 0.5) {
                collapse();
            } else {
                expand();
            }
        } else {
            if (velocityX > 0) {
                expand();
            } else if (velocityX < 0) {
                collapse();
            }
        }
    }

    /**
     * Clamps into [minWidth, maxWidth]: with 60 and 240, a request of 300 becomes 240 and -10
     * becomes 60. The width is written before listeners run so getOpenFraction reads the new
     * value, and the cast truncates, so 150.7 becomes 150.
     */
    private void setPanelWidth(float width) {
        float value = Math.min(Math.max(width, minWidth), maxWidth);
        panel.getLayoutParams().width = (int) value;
        panel.requestLayout();
        for (OffsetListener offsetListener : offsetListeners) {
            offsetListener.onSlide(getOpenFraction());
        }
        // Compares the clamped float, so closed turns true only at exactly the minimum; any width
        // above it counts as open and shows the content.
        if (value == minWidth) {
            contentView.setVisibility(View.GONE);
            closed = true;
        } else {
            closed = false;
            if (contentView.getVisibility() != View.VISIBLE) contentView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contentView.setAlpha(getOpenFraction());
            }
        }
    }

    /**
     * Animates from the current width to maxWidth with a duration scaled by the remaining
     * distance: at fraction 0.25 it runs 240 × 0.75 = 180 ms, and from fully open it runs 0 ms.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void expand() {
        ValueAnimator swipeAnimator = new ValueAnimator();
        swipeAnimator.setInterpolator(new DecelerateInterpolator());
        swipeAnimator.setFloatValues(panel.getLayoutParams().width, maxWidth);
        swipeAnimator.setDuration((long) (240 * (1 - getOpenFraction())));
        swipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                setPanelWidth((float) animation.getAnimatedValue());
            }
        });
        swipeAnimator.addListener(new AnimatorListenerAdapter() {
            // Animated values pass through the int cast and can stop short, so the end callback
            // pins the width to exactly maxWidth, which also notifies listeners once more with
            // fraction 1.
            @Override
            public final void onAnimationEnd(Animator animation) {
                setPanelWidth(maxWidth);
            }
        });
        swipeAnimator.start();
    }

    /**
     * Maps the current layout width linearly onto 0..1: with 60 and 240, width 150 gives 90 / 180
     * = 0.5. It throws if the width lies outside the range or the range is empty, so the panel's
     * starting layout width must already lie between the two dimensions.
     */
    private float getOpenFraction() {
        int valueFrom = minWidth;
        int valueTo = maxWidth;
        int value = panel.getLayoutParams().width;
        if (value < valueFrom || value > valueTo) {
            throw new IllegalArgumentException("value must be between valueFrom and valueTo.");
        }
        if (valueFrom >= valueTo) {
            throw new IllegalArgumentException("valueFrom must be less than valueTo.");
        }
        return (float) (value - valueFrom) / (valueTo - valueFrom);
    }

    /**
     * Mirrors expand toward minWidth, with a duration of 240 ms times the current fraction; before
     * Honeycomb it jumps straight to the minimum without animating.
     */
    public final void collapse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator swipeAnimator = new ValueAnimator();
            swipeAnimator.setInterpolator(new DecelerateInterpolator());
            swipeAnimator.setFloatValues(panel.getLayoutParams().width, minWidth);
            swipeAnimator.setDuration((long) (240 * getOpenFraction()));
            swipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public final void onAnimationUpdate(ValueAnimator animation) {
                    setPanelWidth((float) animation.getAnimatedValue());
                }
            });
            swipeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    setPanelWidth(minWidth);
                }
            });
            swipeAnimator.start();
        } else {
            setPanelWidth(minWidth);
        }
    }

    public final void addOffsetListener(OffsetListener offsetListener) {
        this.offsetListeners.add(offsetListener);
    }

    public final void collapseIfEnabled() {
        if (enabled) collapse();
    }

    /**
     * A click on a closed panel expands it. On an open panel it collapses only when the gesture's
     * down point lay to the right of maxWidth, outside the fully open panel. startX is fresh
     * because onTouch itself calls performClick at the end of the same gesture.
     */
    @Override
    public void onClick(View v) {
        if (closed && enabled) {
            expand();
        } else {
            if (startX > maxWidth) {
                collapseIfEnabled();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false while disabled leaves the gesture to the view; while enabled every event
        // is consumed by returning true.
        if (!enabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "OnUP/CANCEL");
                if (sliding) {
                    velocityTracker.addMovement(event);
                    // A unit of 1000 makes getXVelocity return pixels per second, the scale
                    // settle's threshold of 100 is written in.
                    velocityTracker.computeCurrentVelocity(1000);
                    boolean started = false;
                    // try to fling further
                    Scroller scroller = flinger.scroller;
                    float startVelocity = velocityTracker.getXVelocity();
                    int startY = 0;
                    flinger.stopFling();
                    // Flings from the current width with unbounded x limits, only to predict where
                    // the motion would stop; y stays at 0.
                    scroller.fling(panel.getLayoutParams().width,
                            startY,
                            (int) startVelocity,
                            0,
                            Integer.MIN_VALUE,
                            Integer.MAX_VALUE,
                            0,
                            0);
                    final int finalX = scroller.getFinalX();
                    // If the predicted stop lies strictly between the two widths, the fling is
                    // dropped and settle animates to an end. Otherwise FlingRunnable steps it
                    // frame by frame until a bound is hit: with 60 and 240, width 100 and a
                    // predicted stop of 400 is posted and ends at 240.
                    if (finalX < maxWidth && finalX > minWidth) {
                        flinger.stopFling();
                    } else {
                        ViewCompat.postOnAnimation(flinger.targetView, flinger);
                        started = true;
                    }

                    if (!started)
                    // synchronously animate if Flinger doesn't start
                    {
                        settle(velocityTracker.getXVelocity());
                        Log.i(TAG, "OnUP/CANCEL cuộn nốt.");
                    }

                } else if (!pastSlop) {
                    if (!unfinished) {
                        Log.i(TAG, "OnUP/CANCEL performClick");
                        v.performClick();
                    } else {
                        settle(0);
                        Log.i(TAG, "OnUP/CANCEL g_isUnfinished");
                    }
                }

                // The tracker exists only between ACTION_DOWN and this release; MOVE and UP read
                // it directly.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "onDown");
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                startX = event.getX();
                lastX = event.getX();
                totalMovement = 0;
                touchedPanel = false;
                pastSlop = false;
                sliding = false;
                // stopFling reports whether a fling was still running, which lets the release tell
                // a plain tap from a tap that caught a moving panel.
                unfinished = flinger.stopFling();
                break;

            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "OnMove");
                velocityTracker.addMovement(event);
                float dx = event.getX() - lastX;

                totalMovement += Math.abs(dx);

                // Touching at or left of the current width counts as touching the panel; once set,
                // the flag holds for the rest of the gesture even if the finger leaves.
                if (event.getX() <= panel.getLayoutParams().width) touchedPanel = true;
                if (totalMovement > viewConfiguration.getScaledTouchSlop()) pastSlop = true;
                if (touchedPanel && pastSlop) {
                    sliding = true;
                }

                if (sliding) {
                    // The width follows the finger by the step since lastX, so movement made
                    // before sliding began is not applied.
                    setPanelWidth(panel.getLayoutParams().width + dx);
                    Log.i(TAG, "OnMove isSliding");
                }

                lastX = event.getX();

                break;
        }

        return true;
    }

    /**
     * Receives the open fraction, 0 collapsed and 1 expanded, after every setPanelWidth call,
     * including each animation frame.
     */
    public interface OffsetListener {
        void onSlide(float openFraction);
    }

    /**
     * Use Scroller to cooperate with VelocityTracker
     */
    final class FlingRunnable implements Runnable {
        Scroller scroller;
        View targetView;

        public FlingRunnable(View targetView) {
            this.targetView = targetView;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                scroller = new Scroller(targetView.getContext(), new DecelerateInterpolator(), false);
            else
                scroller = new Scroller(targetView.getContext());
        }

        /**
         * Stop the scrolling if in progress. Return true if needs stop scrolling.
         */
        final boolean stopFling() {
            // Removing posted callbacks first keeps a pending run from stepping the scroller again
            // after it is forced finished.
            targetView.removeCallbacks(this);
            boolean wasRunning = !scroller.isFinished();
            scroller.forceFinished(true);
            return wasRunning;
        }

        @Override
        public final void run() {
            // Each frame advances the scroller and writes the clamped position as the width.
            boolean more = scroller.computeScrollOffset();
            int currentX = scroller.getCurrX();
            setPanelWidth(currentX);

            if (currentX < maxWidth && currentX > minWidth) // if not reached final state,
            {
                if (more) // if scroller reported it will go further, animate again
                    ViewCompat.postOnAnimation(this.targetView, this);
            } else {
                stopFling();  // Scroller will still report further animation, stopFling() stops it
            }
        }
    }
}
