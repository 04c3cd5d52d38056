package com.viewquery.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class BitmapCache {

  /**
   * Returns the bitmap the view shows: that of an ImageView holding a BitmapDrawable. Any other
   * view, or none, gives null.
   */
  public static Bitmap getBitmap(View view) {
    if (view instanceof ImageView) {
      Drawable drawable = ((ImageView) view).getDrawable();
      if (drawable instanceof BitmapDrawable) {
        return ((BitmapDrawable) drawable).getBitmap();
      }
    }
    return null;
  }
}
