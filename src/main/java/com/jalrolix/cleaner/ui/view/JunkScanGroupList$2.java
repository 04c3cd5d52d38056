package com.jalrolix.cleaner.ui.view;

import android.view.animation.Animation;

/**
 * Loops the APK spinner by restarting it each time it ends, until apkDone is set.
 */
public final class JunkScanGroupList$2 implements Animation.AnimationListener {
  final JunkScanGroupList list;

  public JunkScanGroupList$2(JunkScanGroupList list) {
    this.list = list;
  }

  @Override public void onAnimationRepeat(Animation animation) {

  }

  @Override public void onAnimationEnd(Animation animation) {
    // A null icon or a finished group stops the loop.
    if (list.apkIcon != null && !list.apkDone) {
      list.apkIcon.startAnimation(list.apkAnimation);
    }
  }

  @Override public void onAnimationStart(Animation animation) {

  }
}
