package com.jalrolix.cleaner.ui.view;

import android.view.animation.Animation;

/**
 * Loops the other-cache spinner by restarting it each time it ends, until otherCacheDone is set.
 */
public final class JunkScanGroupList$4 implements Animation.AnimationListener {
  final JunkScanGroupList list;

  public JunkScanGroupList$4(JunkScanGroupList list) {
    this.list = list;
  }

  @Override public void onAnimationRepeat(Animation animation) {

  }

  @Override public void onAnimationEnd(Animation animation) {
    // A null icon or a finished group stops the loop.
    if (list.otherCacheIcon != null && !list.otherCacheDone) {
      list.otherCacheIcon.startAnimation(list.otherCacheAnimation);
    }
  }

  @Override public void onAnimationStart(Animation animation) {

  }
}
