package com.jalrolix.cleaner.utils;

import android.graphics.Bitmap;

/**
 * Callback for Bitmap-like targets.
 */
public interface BitmapCallback {
    /**
     * Called by ResultHandler on the thread whose Looper that handler was created with.
     */
    void onBitmapLoaded(Bitmap bitmap);
}
