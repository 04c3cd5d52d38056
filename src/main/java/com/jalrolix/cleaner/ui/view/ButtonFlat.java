/*
 * Flat text button that draws a ripple circle and fires its click listener once the ripple has
 * spread across the view. init sets the size minimums, colours and ripple speed that TextButton
 * uses. onDraw reads and updates the ripple position and radius kept in the superclass, and asks
 * for another frame after every draw.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;

public class ButtonFlat extends TextButton {

  public ButtonFlat(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected final void init() {
    textView = new TextView(getContext());
    minHeightDp = 36;
    minWidthDp = 88;
    mRippleSpeed = 6f;
    // Default text colour, applied through the TextButton fields.
    textColor = Color.parseColor("#1E88E5");
    backgroundRes = R.drawable.bg_transparent;
    mRippleColor = Color.parseColor("#88DDDDDD");
  }

  @Override protected void onDraw(Canvas canvas) {
    // An x of -1 means no ripple is running.
    if (mRippleX != -1) {
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(mRippleColor == null ? Color.parseColor("#88DDDDDD") : mRippleColor);
      canvas.drawCircle(mRippleX, mRippleY, mRippleRadius, paint);
      // Each frame grows the radius by mRippleSpeed once it is above the base radius, height
      // divided by mRadiusDivisor.
      if (mRippleRadius > getHeight() / mRadiusDivisor) {
        mRippleRadius += mRippleSpeed;
      }
      // When the radius reaches the width the ripple is done: position and radius reset, and the
      // click is delivered only if the view is enabled and mClickOnRipple is set.
      if (mRippleRadius >= getWidth()) {
        mRippleX = -1;
        mRippleY = -1;
        mRippleRadius = getHeight() / mRadiusDivisor;
        if (isEnabled() && mClickOnRipple && mClickListener != null) {
          mClickListener.onClick(this);
        }
      }
    }
    // Called every frame, even with no ripple, so the view redraws without pause.
    invalidate();
  }

  @Override public void setBackgroundColor(int color) {
    super.setBackgroundColor(color);
    // Resets the ripple to the default translucent grey unless backgroundSet is true.
    if (!backgroundSet) {
      mRippleColor = Color.parseColor("#88DDDDDD");
    }
  }

}
