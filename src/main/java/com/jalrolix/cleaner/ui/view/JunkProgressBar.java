/*
 * Horizontal bar that fills from the left in proportion to progress over maxProgress. Both values
 * come from XML attributes and can be changed later with the setters. onDraw paints the full
 * background, then a gradient-shaded rectangle for the filled part. Start and end colours come
 * from the same colour resource, so the fill looks uniform.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.bitel.escudo.cleaner.R;

public class JunkProgressBar extends View {

  private int maxProgress = 100;
  private int progress = 0;
  private int startColor;
  private int endColor;

  public JunkProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    startColor = context.getResources().getColor(R.color.junk_clear_progress);
    endColor = context.getResources().getColor(R.color.junk_clear_progress);
    // Only the first two attributes, maxProgress and progress, are read from this array; the
    // others are requested but not used.
    TypedArray a =
        getContext().obtainStyledAttributes(attrs, new int[] {
            R.attr.maxProgress, R.attr.progress, R.attr.startAngle, R.attr.sweepAngle, R.attr.progressStrokeWidth,
            R.attr.progressBGStrokeWidth, R.attr.CircleBgColor, R.attr.CirclePaintColor, R.attr.CircleProgressBgColor,
            R.attr.CircleInsideBgColor, R.attr.drawCircleInsideBG, R.attr.circleMargin });
    // Defaults apply when the attribute is absent: maximum 100, progress 0.
    maxProgress = a.getInt(0, 100);
    progress = a.getInt(1, 0);
    a.recycle();
  }

  public int getMaxProgress() {
    return maxProgress;
  }

  public int getProgress() {
    return progress;
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float w = getWidth();
    float h = getHeight();
    RectF bounds = new RectF(0, 0, w, h);
    Paint bgPaint = new Paint();
    bgPaint.setColor(getResources().getColor(R.color.junk_clear_progress_background));
    canvas.drawRect(bounds, bgPaint);
    // The filled width is computed in float. For example, width 200, progress 30 and maximum 100
    // give 200 * 30 / 100 = 60 pixels.
    Shader shader = new LinearGradient(0, 0, (w * progress) / maxProgress, h, startColor, endColor, Shader.TileMode.MIRROR);
    Paint fillPaint = new Paint();
    fillPaint.setShader(shader);
    canvas.drawRect(new RectF(0, 0, (w * progress) / maxProgress, h), fillPaint);
  }

  /**
   * Does not redraw; the new maximum shows at the next invalidate.
   */
  public void setMaxProgress(int maxProgress) {
    this.maxProgress = maxProgress;
  }

  public void setProgress(int progress) {
    // Values above the maximum are ignored and keep the old progress; values at or below it,
    // negatives included, are stored and redrawn.
    if (progress <= this.maxProgress) {
      this.progress = progress;
      invalidate();
    }
  }
}
