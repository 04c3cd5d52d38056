/*
 * Tests ImageDedup with generated PNGs: writePicture draws seeded random gray cells, picture saves
 * one in the cache folder and hashes it, and the checks compare Hamming distances between hashes
 * and the index lists that groupSimilarImages returns. The last test checks that two new
 * PhotoItems compare as equal in both orders.
 */
package com.jalrolix.cleaner.imagededup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.cleaner.model2.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageDedupTest {

    /** Writes a PNG of 5-pixel cells of seeded random gray; contrast scales them about mid-gray. */
    public static void writePicture(File file, long seed, int contrastPercent, int width, int height) throws Exception {
        Random random = new Random(seed);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // 640x400 gives 128 x 80 = 10240 cells.
        int[] cells = new int[(width / 5) * (height / 5)];
        // Integer math keeps values in 0..255: at 90 percent a draw of 0 gives 128 - 115 = 13, and
        // a draw of 255 gives 128 + 114 = 242.
        for (int i = 0; i < cells.length; i++) cells[i] = 128 + (random.nextInt(256) - 128) * contrastPercent / 100;
        for (int i = 0; i < width * height; i++) {
            // Pixel (x, y) takes cell (y / 5) * (width / 5) + x / 5, and 0x010101 copies the gray
            // into red, green and blue, so 128 becomes 0x808080; width and height must be
            // multiples of 5 to stay inside cells.
            image.setRGB(i % width, i / width, cells[(i / width / 5) * (width / 5) + i % width / 5] * 0x010101);
        }
        ImageIO.write(image, "png", file);
    }

    /** A hashed picture file (see writePicture). */
    private static ImageEntry picture(long seed, int contrastPercent, int width, int height) throws Exception {
        ImageEntry entry = new ImageEntry();
        entry.path = new File(RuntimeEnvironment.getApplication().getCacheDir(), seed + "-" + contrastPercent + ".png").getPath();
        writePicture(new File(entry.path), seed, contrastPercent, width, height);
        entry.width = width;
        entry.height = height;
        ImageDedup.computeImageHash(entry);
        return entry;
    }

    @Test
    public void aNearCopyHashesWithinTheBoundADifferentPictureOutsideAndBucketsFollowPixelCount() throws Exception {
        ImageEntry original = picture(1, 100, 640, 400);
        // Same seed as the original, so the same pattern at 90 percent contrast.
        ImageEntry nearCopy = picture(1, 90, 640, 400);
        ImageEntry different = picture(2, 100, 640, 400);

        // SimilarPictureFragment puts two pictures in one group at a Hamming distance of 8 or less.
        assertTrue(ImageDedup.hammingDistance(original.hash, nearCopy.hash) <= 8);
        assertTrue(ImageDedup.hammingDistance(original.hash, different.hash) > 8);

        // 400x640 has the pixel count of 640x400; 640x480 is alone and left out.
        ArrayList<ImageEntry> entries = new ArrayList<>(Arrays.asList(original, nearCopy, different,
                picture(3, 100, 400, 640), picture(4, 100, 640, 480)));
        // The first four share 256000 pixels and form one index group whatever their hash
        // distance; the 640x480 entry, at 307200 pixels, has no partner.
        assertEquals(Arrays.asList(Arrays.asList(0, 1, 2, 3)), ImageDedup.groupSimilarImages(entries));
    }

    @Test
    public void photosTakenAtTheSameTimeCompareEqual() {
        PhotoItem a = new PhotoItem(), b = new PhotoItem();
        assertEquals(0, a.compareTo(b));
        assertEquals(0, b.compareTo(a));
    }
}
