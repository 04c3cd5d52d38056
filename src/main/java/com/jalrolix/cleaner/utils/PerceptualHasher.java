package com.jalrolix.cleaner.utils;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * DCT-based perceptual hash of bitmaps.
 */
public final class PerceptualHasher {
    private double[] _dct_values;

    /*
     * pHash parameters:
     * - the DCT is computed over a 16x16 grid
     * - only the 8x8 low-frequency coefficients are kept
     */
    public int gridSize = 16;
    private int reducedSize = 8;

    /** Inits needed values. */
    private void initCoefficients() {
        // The array length is fixed to gridSize at construction; changing gridSize afterwards
        // leaves it at the old length.
        _dct_values = new double[gridSize];
        for (int i = 1; i < gridSize; i++) {
            _dct_values[i] = 1;
        }
        // The zero-frequency index gets 1/sqrt(2), every other index 1.
        _dct_values[0] = 1 / Math.sqrt(2.0);
    }

    /**
     * Returns 64 values of 0 or 1, row-major over the 8x8 block: a coefficient above the mean
     * gives 0, otherwise 1. The DCT reads the first 256 pixels with row stride 16 and the block is
     * read with the bitmap's width as stride, so the two line up only for a 16x16 bitmap.
     */
    public final int[] computeHash(Bitmap b) {
        int width = b.getWidth();
        int height = b.getHeight();
        int[] pixels = new int[width * height];
        b.getPixels(pixels, 0, width, 0, 0, width, height);

        int red, blue, green, gray;
        rows:
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                // gray = 0.11 * blue + 0.30 * red + 0.59 * green
                try {
                    blue = pixels[width * y + x] & 0x000000FF;
                    green = (pixels[width * y + x] & 0x0000FF00) >> 8;
                    red = (pixels[width * y + x] & 0x00FF0000) >> 16;
                    // The weights 0.30, 0.59 and 0.11 sum to 1.0, so gray stays within 0..255;
                    // pure red 255 gives 76.
                    gray = (int) (0.11 * blue + (0.30 * red + 0.59 * green));
                    pixels[width * y + x] = (0xff000000 | gray << 16 | gray << 8 | gray);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    break rows;
                }
            }
        }

        int[] reducedPixels = dct(pixels, gridSize);
        int avg = 0;
        for (int i = 0; i < reducedSize; i ++) {
            for (int j = 0; j < reducedSize; j++) {
                int dctPixelVal = reducedPixels[width * i + j];
                avg += dctPixelVal;
            }
        }
        // ignore the first value (the DC coefficient), because it comprises the total pixel sum
        avg = (avg - reducedPixels[0]) / (reducedSize * reducedSize - 1);

        int[] hash = new int[reducedSize * reducedSize];
        String bin = "";
        for (int i = 0; i < reducedSize; i ++) {
            for (int j = 0; j < reducedSize; j++) {
                if (reducedPixels[width * i + j] > avg) {
                    hash[reducedSize * i + j] = 0;
                    bin += "0";
                } else {
                    hash[reducedSize * i + j] = 1;
                    bin += "1";
                }
            }
        }
        Log.d("xxxxx", bin);
        return hash;
    }

    /**
     * Returns the edge energy of the specified <code>bitmap</code>, averaged
     * over its pixel count.
     */
    public static double computeEdgeEnergy(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int[] pixels = new int[width * height];
        bm.getPixels(pixels, 0, width, 0, 0, width, height);

        // Only (width-1)*(height-1) positions add to the sum, but the total is divided by every
        // pixel; an empty bitmap gives NaN.
        int size = pixels.length;
        double ee = 0;
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                // Each position adds both the Euclidean and the absolute-sum gradient toward its
                // lower and right neighbours, using the packed int pixel values.
                ee += Math.sqrt(Math.pow(pixels[width * (y + 1) + x] - pixels[width * y + x],
                        2.0) + Math.pow(pixels[width * y + x + 1] - pixels[width * y + x], 2.0));
                ee += Math.abs(pixels[width * (y + 1) + x] - pixels[width * y + x])
                        + Math.abs(pixels[width * y + x + 1] - pixels[width * y + x]);
            }
        }
        return ee / size;
    }

    /**
     * Returns the 2-dimensional Discrete Cosine Transform of the first
     * {@code length x length} values of {@code pixels}, read with a row stride of {@code length}.
     * Each coefficient [u, v] is scaled by {@code _dct_values[u] * _dct_values[v] / 4}.
     */
    private int[] dct(int[] pixels, int length) {
        int[] dctMatrix = new int[length * length];
        double hash = 0;
        // Cost grows as length^4: 65536 cosine pairs for length 16.
        for (int u = 0; u < length; u++) {
            for (int v = 0; v < length; v++) {
                hash = 0;
                for (int i = 0; i < length; i++) {
                    for (int j = 0; j < length; j++) {
                        hash += Math.cos(((2 * i + 1) / (2.0 * length)) * u * Math.PI) * Math
                                .cos(((2 * j + 1) / (2.0 * length)) * v * Math.PI) * pixels[length * i + j];
                    }
                }
                // The cast truncates each scaled coefficient toward zero.
                dctMatrix[length * u + v] = (int) (hash * _dct_values[u] * _dct_values[v] / 4);
            }
        }
        return dctMatrix;
    }

    public PerceptualHasher() {
        initCoefficients();
    }
}
