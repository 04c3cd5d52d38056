/*
 * GridView meant to be nested in a scrolling parent. It measures itself tall enough to show every
 * row. When a blank-area listener is set, it handles touches itself and no longer passes them to
 * GridView.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class MyGridView extends GridView {
  private float downY;
  private float downX;
  /**
   * Once set, touches are no longer passed to GridView, so built-in scrolling and item clicks
   * stop.
   */
  OnTouchBlankPositionListener touchBlankListener;

  public MyGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // MeasureSpec keeps the mode in the top two bits, so the largest size is Integer.MAX_VALUE
    // shifted right by two. AT_MOST with that size lets the grid take the full height of all rows.
    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    if (touchBlankListener != null) {
      if (isEnabled()) {
        int action = ev.getActionMasked();
        float x = ev.getX();
        float y = ev.getY();
        // Touch points in the gaps between items or below the last item give INVALID_POSITION, and
        // only those points are tracked.
        int position = pointToPosition((int) x, (int) y);
        if (AdapterView.INVALID_POSITION == position) {
          switch (action) {
            case MotionEvent.ACTION_DOWN:
              downX = x;
              downY = y;
              break;
            case MotionEvent.ACTION_MOVE:
              // Movement counts as a drag when it goes more than 10 pixels from the down point on
              // either axis.
              if (Math.abs(downX - x) > 10 || Math.abs(downY - y) > 10) {

              }
              break;
            case MotionEvent.ACTION_UP:
              downX = downY = 0;
              break;
          }
        }

      }
      // Consumes the event when the view is clickable or long-clickable, whether or not the touch
      // hit an item.
      return isClickable() || isLongClickable();
    } else {
      return super.onTouchEvent(ev);
    }
  }

  public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
    touchBlankListener = listener;
  }
}
