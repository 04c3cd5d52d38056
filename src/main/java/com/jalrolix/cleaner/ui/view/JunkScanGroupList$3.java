package com.jalrolix.cleaner.ui.view;

import android.view.animation.Animation;

/**
 * Loops the residual spinner by restarting it each time it ends, until residualDone is set.
 */
public final class JunkScanGroupList$3 implements Animation.AnimationListener {
  final JunkScanGroupList list;

  public JunkScanGroupList$3(JunkScanGroupList list) {
    this.list = list;
  }

  @Override public void onAnimationRepeat(Animation animation) {

  }

  @Override public void onAnimationEnd(Animation animation) {
    // A null icon or a finished group stops the loop.
    if (list.residualIcon != null && !list.residualDone) {
      list.residualIcon.startAnimation(list.residualAnimation);
    }
  }

  @Override public void onAnimationStart(Animation animation) {

  }
}
