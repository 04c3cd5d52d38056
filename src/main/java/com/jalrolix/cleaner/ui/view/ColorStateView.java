package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Holds the pressed colour, text size and ripple state of the themed buttons. A touch inside the
 * view starts a ripple at the touch point; the release lets it grow by mRippleSpeed per frame, and
 * when it reaches the view width it ends and the click listener is called (at once on release
 * instead when mClickOnRipple is false). Subclasses draw the ripple in onDraw, or through
 * createShadow.
 */
public abstract class ColorStateView extends StyledRelativeLayout {

  // Fields that init() assigns (it runs from the StyledRelativeLayout constructor) have no
  // initialisers, which would run after it and overwrite them.
  protected boolean pressedLocked;
  protected int pressedColor;
  protected float textSizeDp;
  protected float mRippleSpeed;
  protected Integer mRippleColor;
  protected boolean backgroundSet;
  protected OnClickListener mClickListener;

  /** Radius of the ripple drawn by createShadow, -1 while no ripple is shown. */
  protected int shadowSize = -1;
  /** Ripple centre; -1 marks that no ripple is active. */
  protected float mRippleX = -1;
  protected float mRippleY = -1;
  protected float mRippleRadius;
  /** A ripple starts at a radius of the view height divided by this. */
  protected int mRadiusDivisor = 3;
  protected boolean mClickOnRipple = true;

  public ColorStateView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public void setOnClickListener(OnClickListener listener) {
    super.setOnClickListener(listener);
    mClickListener = listener;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    invalidate();
    if (!isEnabled()) {
      return true;
    }
    float x = event.getX();
    float y = event.getY();
    boolean inside = x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        if (inside) {
          mRippleX = x;
          mRippleY = y;
          mRippleRadius = getHeight() / mRadiusDivisor;
          shadowSize = (int) mRippleRadius;
        } else {
          clearRipple();
        }
        break;
      case MotionEvent.ACTION_UP:
        if (inside && mRippleX != -1) {
          // A radius above the start value lets the ripple grow on the next frames.
          mRippleRadius++;
          if (!mClickOnRipple && mClickListener != null) {
            mClickListener.onClick(this);
          }
        } else {
          clearRipple();
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        clearRipple();
        break;
    }
    return true;
  }

  private void clearRipple() {
    mRippleX = -1;
    mRippleY = -1;
    mRippleRadius = getHeight() / mRadiusDivisor;
    shadowSize = -1;
  }

  /**
   * Draws the ripple circle into the bitmap, in mRippleColor or else the pressed colour, advances
   * it by one frame and delivers the click when it ends. Returns the same bitmap.
   */
  protected Bitmap createShadow(Bitmap bitmap) {
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(mRippleColor == null ? pressedColor : mRippleColor);
    canvas.drawCircle(mRippleX, mRippleY, mRippleRadius, paint);
    if (mRippleRadius > getHeight() / mRadiusDivisor) {
      mRippleRadius += mRippleSpeed;
    }
    shadowSize = (int) mRippleRadius;
    if (mRippleRadius >= getWidth()) {
      clearRipple();
      if (isEnabled() && mClickOnRipple && mClickListener != null) {
        mClickListener.onClick(this);
      }
    }
    return bitmap;
  }
}
