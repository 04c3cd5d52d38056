package com.b.a.c;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Provides calculations with image sizes, scales, etc.
 */
public final class ImageSizeUtils {

    /**
     * Square limit; each side is the larger of the reported GL texture size and 2048.
     */
    private static ImageSize maxBitmapSize;

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // Any reported value under 2048, including the 0 left in the array if nothing is written,
        // gives 2048.
        int maxBitmapDimension = Math.max(maxTextureSize[0], 2048);
        maxBitmapSize = new ImageSize(maxBitmapDimension, maxBitmapDimension);
    }

    /**
     * Computes sample size for downscaling image size ({@code srcSize}) to view size ({@code targetSize}). The
     * sample size is then adjusted so that the image fits in {@link #maxBitmapSize}.<br />
     * <b>Examples:</b><br />
     * <pre>
     * srcSize(100x100), targetSize(10x10), powerOf2Scale = true -> sampleSize = 8
     * srcSize(100x100), targetSize(10x10), powerOf2Scale = false -> sampleSize = 10
     *
     * srcSize(100x100), targetSize(20x40), viewScaleType = FIT_INSIDE -> sampleSize = 4
     * srcSize(100x100), targetSize(20x40), viewScaleType = CROP -> sampleSize = 2
     * </pre>
     *
     * @param srcSize       Size of image
     * @param targetSize    Image view size
     * @param viewScaleType {@link ViewScaleType Scale type} for View
     * @param powerOf2Scale <i>true</i> - if sample size be a power of 2 (1,2,4,8,16...)
     * @return Computed sample size
     */
    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();
        int scale = 1;

        // Doubles while either half-dimension still exceeds the target, so the result fits both.
        // For 100x100 to 10x10 the halves are 50: 50, 25 and 12 exceed 10, 6 does not, so scale is
        // 8.
        if (viewScaleType == ViewScaleType.FIT_INSIDE) {
            if (powerOf2Scale) {
                final int halfWidth = srcWidth / 2;
                final int halfHeight = srcHeight / 2;
                while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) { // ||
                    scale *= 2;
                }
            } else {
                // Target width and height must be positive here, or the integer division throws
                // ArithmeticException.
                scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight); // max
            }
        } else if (viewScaleType == ViewScaleType.CROP) {
            if (powerOf2Scale) {
                final int halfWidth = srcWidth / 2;
                final int halfHeight = srcHeight / 2;
                // Stops as soon as either half-dimension fits, so the other may stay larger. For
                // 100x100 to 20x40, 50 exceeds both at scale 1, but 25 is not above 40, so scale
                // is 2.
                while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) { // &&
                    scale *= 2;
                }
            } else {
                scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight); // min
            }
        }

        // Integer division gives 0 when the source is smaller than the target, and sample sizes
        // below 1 are not allowed.
        if (scale < 1) {
            scale = 1;
        }
        scale = considerMaxTextureSize(srcWidth, srcHeight, scale, powerOf2Scale);

        return scale;
    }

    /*
     * Increases the scale until the scaled image fits within the maximum bitmap size.
     */
    private static int considerMaxTextureSize(int srcWidth, int srcHeight, int scale, boolean powerOf2Scale) {
        final int maxWidth = maxBitmapSize.getWidth();
        final int maxHeight = maxBitmapSize.getHeight();
        // For a 5000x3000 source, a 2048 limit and powers of two, 5000/2 = 2500 is still too wide
        // and 5000/4 = 1250 fits, so scale is 4.
        while ((srcWidth / scale) > maxWidth || (srcHeight / scale) > maxHeight) {
            if (powerOf2Scale) {
                scale *= 2;
            } else {
                scale++;
            }
        }
        return scale;
    }

    /**
     * Computes minimal sample size for downscaling image so result image size won't exceed max acceptable OpenGL
     * texture size.
     */
    public static int calculateMaxScale(ImageSize imageSize) {
        int width = imageSize.getWidth();
        int height = imageSize.getHeight();

        final int maxWidth = maxBitmapSize.getWidth();
        final int maxHeight = maxBitmapSize.getHeight();
        // Not rounded to a power of two. With a 2048 limit, 5000 / 2048 = 2.44 rounds up to 3. A
        // 0x0 size gives 0.
        int scale = Math.max((int) Math.ceil((float) width / maxWidth), (int) Math.ceil((float) height / maxHeight));
        return scale;
    }

    /**
     * Computes scale of image relative real size.
     *
     * @param srcSize    Size of the <em>real</em> image.
     * @param targetSize Size the image is fitted to.
     * @param viewScaleType
     *                   {@link ViewScaleType Scale type} for View
     * @param stretch    Whether change image size or not if image size is less than view
     * @return Computed scale size
     */
    public static float computeScaleFactor(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();

        final float widthScale = (float) srcWidth / targetWidth;
        final float heightScale = (float) srcHeight / targetHeight;

        final int destWidth;
        final int destHeight;
        // For a 200x100 source and a 100x100 target, widthScale is 2 and heightScale is 1. Under
        // ViewScaleType.FIT_INSIDE the width fills the target (100x50); under ViewScaleType.CROP the height does (200x100).
        if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale)
                || (viewScaleType == ViewScaleType.CROP && widthScale < heightScale)) {
            destWidth = targetWidth;
            destHeight = (int) (srcHeight / widthScale);
        } else {
            destWidth = (int) (srcWidth / heightScale);
            destHeight = targetHeight;
        }

        float scale = 1;
        // Without stretch, only a shrink in both dimensions changes the scale. With stretch, any
        // change in both dimensions does, so scale can exceed 1.
        if ((!stretch && destWidth < srcWidth && destHeight < srcHeight)
                || (stretch && destWidth != srcWidth && destHeight != srcHeight)) {
            scale = destWidth / (float) (srcWidth);
        }

        return scale;
    }

    /**
     * Resolves target image size from image view size.
     *
     * @param imageAware     {@link ImageAware}
     * @param maxImageSize   Maximum size allowed for target image
     * @return Size of resolved image view. Dimensions that are not positive are taken from the passed
     * maxImageSize.
     */
    public static ImageSize resolveTargetSize(ImageAware imageAware, ImageSize maxImageSize) {
        // Non-positive view dimensions fall back to the matching side of maxImageSize, each side
        // on its own.
        int width = imageAware.getWidth();
        if (width <= 0) width = maxImageSize.getWidth();

        int height = imageAware.getHeight();
        if (height <= 0) height = maxImageSize.getHeight();

        return new ImageSize(width, height);
    }
}
