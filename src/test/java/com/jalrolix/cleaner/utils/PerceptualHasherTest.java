/*
 * Feeds synthetic 16 by 16 grayscale bitmaps to PerceptualHasher. It checks that a lightly noised
 * copy of a gradient hashes close to the gradient, while a checkerboard hashes far from it, with
 * distance counted as mismatched hash entries.
 */
package com.jalrolix.cleaner.utils;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerceptualHasherTest {

    private interface Shade {
        int at(int x, int y);
    }

    private static int[] hash(Shade shade) {
        int[] pixels = new int[16 * 16];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // Shades are clamped to 0..255; the noisy gradient needs this at (0,0), where the
                // offset is 0 % 5 - 2 = -2.
                int gray = Math.max(0, Math.min(255, shade.at(x, y)));
                pixels[y * 16 + x] = Color.rgb(gray, gray, gray);
            }
        }
        return new PerceptualHasher().computeHash(Bitmap.createBitmap(pixels, 16, 16, Bitmap.Config.ARGB_8888));
    }

    private static int distance(int[] a, int[] b) {
        int distance = 0;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) distance++;
        }
        return distance;
    }

    @Test
    public void aNearCopyHashesCloseAndADifferentPictureFar() {
        int[] original = hash((x, y) -> x * 12 + y * 4);
        // The noise term runs from -2 to 2; for example, at (1,0) it is 7 % 5 - 2 = 0.
        int[] nearCopy = hash((x, y) -> x * 12 + y * 4 + ((x * 7 + y * 3) % 5) - 2);
        // Alternating 4 by 4 blocks of black and white.
        int[] different = hash((x, y) -> ((x / 4 + y / 4) % 2) * 255);

        // ImageDedup puts pictures in one group at a Hamming distance of 8 or less.
        assertTrue(distance(original, nearCopy) <= 8);
        assertTrue(distance(original, different) > 8);
    }
}
