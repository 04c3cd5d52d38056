package com.jalrolix.cleaner.ui.view;

import android.view.animation.Animation;

/**
 * Loops the app-cache spinner by restarting it each time it ends, until appCacheDone is set.
 */
public final class JunkScanGroupList$1 implements Animation.AnimationListener {
  final JunkScanGroupList list;

  public JunkScanGroupList$1(JunkScanGroupList list) {
    this.list = list;
  }

  @Override public void onAnimationRepeat(Animation animation) {

  }

  @Override public void onAnimationEnd(Animation animation) {
    // A null icon or a finished group stops the loop.
    if (list.appCacheIcon != null && !list.appCacheDone) {
      list.appCacheIcon.startAnimation(list.appCacheAnimation);
    }
  }

  @Override public void onAnimationStart(Animation animation) {

  }
}
