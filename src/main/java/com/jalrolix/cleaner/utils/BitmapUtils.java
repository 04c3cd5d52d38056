package com.jalrolix.cleaner.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Bitmap helpers for the list rows and photo thumbnails.
 */
public final class BitmapUtils {

    /**
     * A new bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        return rotate(bitmap, degrees);
    }

    /**
     * A small thumbnail of the image file at path, or null when it can't be decoded.
     */
    public static Bitmap loadThumbnail(String path) {
        return ThumbnailUtils.createImageThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    /**
     * The image file at path, or null when it can't be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
