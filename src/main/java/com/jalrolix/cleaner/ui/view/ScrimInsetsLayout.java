/*
 * FrameLayout that paints a drawable over the system-window inset strips at the edges, such as
 * behind a status bar. fitSystemWindows stores the insets and turns on drawing when a drawable is
 * set. draw then paints the drawable in the four strips on top of the children. The drawable comes
 * from the insetForeground attribute. It is attached as a callback only while the view is in a
 * window.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bitel.escudo.cleaner.R;

public class ScrimInsetsLayout extends FrameLayout {

  private Drawable scrimDrawable;
  private Rect insets;
  /**
   * Reused for each of the four strips so draw allocates no Rect.
   */
  private Rect scrimBounds = new Rect();
  private OnInsetsCallback insetsCallback;

  public ScrimInsetsLayout(Context context) {
    super(context);
    loadAttributes(context, null, 0);
  }

  public ScrimInsetsLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(context, attrs, 0);
  }

  public ScrimInsetsLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadAttributes(context, attrs, defStyle);
  }

  private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsView, defStyle, 0);
    if (a == null) {
      return;
    }
    scrimDrawable = a.getDrawable(R.styleable.ScrimInsetsView_insetForeground);
    a.recycle();
    // Drawing stays off until fitSystemWindows supplies insets, so no scrim is drawn before then.
    setWillNotDraw(true);
  }

  @Override public void draw(Canvas canvas) {
    // Children are drawn first, so the scrim covers them at the edges.
    super.draw(canvas);
    int width = getWidth();
    int height = getHeight();
    if (insets != null && scrimDrawable != null) {
      int previousCount = canvas.save();
      // Offsets by the scroll position so the strips stay fixed to the visible edges when the
      // content scrolls.
      canvas.translate(getScrollX(), getScrollY());
      // Top
      scrimBounds.set(0, 0, width, insets.top);
      scrimDrawable.setBounds(scrimBounds);
      scrimDrawable.draw(canvas);
      // Bottom
      scrimBounds.set(0, height - insets.bottom, width, height);
      scrimDrawable.setBounds(scrimBounds);
      scrimDrawable.draw(canvas);
      // Left
      scrimBounds.set(0, insets.top, insets.left, height - insets.bottom);
      scrimDrawable.setBounds(scrimBounds);
      scrimDrawable.draw(canvas);
      // Right
      scrimBounds.set(width - insets.right, insets.top, width, height - insets.bottom);
      scrimDrawable.setBounds(scrimBounds);
      scrimDrawable.draw(canvas);
      canvas.restoreToCount(previousCount);
    }
  }

  @Override protected boolean fitSystemWindows(Rect insets) {
    // Copied because the framework can reuse the Rect it passes in.
    this.insets = new Rect(insets);
    setWillNotDraw(scrimDrawable == null);
    ViewCompat.postInvalidateOnAnimation(this);
    // Returning true consumes the insets, so children are not padded for the system windows.
    return true;
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (scrimDrawable != null) {
      // Lets the drawable ask this view to redraw itself, for example while it animates. The
      // callback is cleared again on detach.
      scrimDrawable.setCallback(this);
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (scrimDrawable != null) {
      scrimDrawable.setCallback(null);
    }
  }

  public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
    insetsCallback = onInsetsCallback;
  }

  public interface OnInsetsCallback {
  }
}
