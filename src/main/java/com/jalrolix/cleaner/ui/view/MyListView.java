/*
 * ListView for use inside a scrolling parent. It measures to its full content height and blocks
 * its own drag scrolling. dispatchTouchEvent records the item under ACTION_DOWN and consumes every
 * ACTION_MOVE. On ACTION_UP or ACTION_CANCEL, a finger away from the starting row clears the
 * pressed state and no click is delivered.
 */
package com.jalrolix.cleaner.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {
  /**
   * Row under the finger at ACTION_DOWN, compared with the row at release.
   */
  private int downPosition;

  public MyListView(Context context) {
    super(context);
  }

  public MyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    try {
      int action = ev.getActionMasked();
      if (action == MotionEvent.ACTION_DOWN) // return if the action was down
        // and store the down
        // position
      {
        downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        return super.dispatchTouchEvent(ev);
      }
      if (action == MotionEvent.ACTION_MOVE) {
        // Consuming every move keeps ListView from scrolling and leaves the gesture to the parent.
        return true;
      }
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        int currentPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        // Releasing over another row, or over no row, clears the highlight and swallows the event,
        // so no item click fires.
        if (currentPosition != downPosition) {
          setPressed(false);
          invalidate();
          return true;
        }

        return super.dispatchTouchEvent(ev);
      }
      return super.dispatchTouchEvent(ev);
    } catch (Exception e) {
      return false;
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Same full-height trick as MyGridView: an AT_MOST spec with the largest size MeasureSpec can
    // hold, so every row is measured.
    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
