/*
 * Finds candidate duplicate images on external storage and fingerprints them.
 * getAllShownImagesPath reads JPEG, PNG and BMP rows from MediaStore into ImageEntry objects,
 * newest first; groupSimilarImages buckets their list indices by pixel count; computeImageHash
 * fills one entry's 64-bit DCT hash and monochrome flag; hammingDistance counts the bits that
 * differ between two such hashes. The only shared static state is the dctWeights table, written
 * once in the static block, and group indices are only meaningful against the same list passed to
 * groupSimilarImages.
 */
package com.jalrolix.cleaner.imagededup;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalrolix.cleaner.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final public class ImageDedup {

    /**
     * Per-axis DCT-II weights: index 0 gets 1/sqrt(2), every other index 1. A scale factor common
     * to all coefficients cancels in the hash, because coefficients are only compared with their
     * own average.
     */
    private static double[] dctWeights = new double[16];

    static {
        for (int i = 1; i < 16; ++i) {
            dctWeights[i] = 1;
        }
        dctWeights[0] = 1 / Math.sqrt(2);
    }

    public static int hammingDistance(long a, long b) {
        int dist = 0;
        long val = a ^ b;
        while (val != 0) {
            ++dist;
            // Clears the lowest set bit, so the loop runs once per differing bit: a=0b1011 and
            // b=0b0001 give val=0b1010, two passes, distance 2.
            val &= val - 1;
        }
        return dist;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > 16 || width > 16) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // halved height and width at least 16.
            while (halfHeight / inSampleSize >= 16 && halfWidth / inSampleSize >= 16) {
                // For a 4000x3000 image the halves are 1500 and 2000; doubling runs 2, 4, ... 128
                // and stops when 1500/128 = 11 falls below 16, so the decode is about 31x23.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Rows come newest first by DATE_TAKEN and are kept only if the file exists and the pixel
     * count exceeds 153600.
     */
    public static ArrayList<ImageEntry> getAllShownImagesPath(final Context context) {
        long st = System.currentTimeMillis();
        Cursor cursor;
        String queryString = MediaStore.Images.Media.MIME_TYPE + "=? OR "
                + MediaStore.Images.Media.MIME_TYPE + "=? OR "
                + MediaStore.Images.Media.MIME_TYPE + "=?";

        String[] queryArg = new String[]{"image/jpeg", "image/png", "image/bmp"};

        final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        cursor = context.getContentResolver().query(uri,            // Get data for this content
                null,           // Get all columns
                queryString,    // Which rows to select
                queryArg,       // Arguments for where
                orderBy         // ordering
        );

        ArrayList<ImageEntry> list = new ArrayList<>();
        ImageEntry entry;
        // Column indexes are looked up once before the loop; getColumnIndex returns -1 for a
        // column the provider does not report.
        int pathColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int timeColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
        int sizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
        int widthColumn = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
        int heightColumn = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
        int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        while (cursor.moveToNext()) {
            entry = new ImageEntry();
            entry.path = cursor.getString(pathColumn);
            entry.dateTaken = cursor.getLong(timeColumn);
            entry.size = cursor.getLong(sizeColumn);
            entry.width = cursor.getInt(widthColumn);
            entry.height = cursor.getInt(heightColumn);
            entry.mediaId = cursor.getInt(idColumn);

            // remove not exist files & resolution not above 480x320 pixels
            if (new File(entry.path).exists() &&
                    (entry.width * entry.height > 480 * 320)) {
                // Exactly 480x320 (153600) is dropped, while 640x480 (307200) is kept. Rows stay
                // in date order, so lower list indices are newer images.
                list.add(entry);
            }
        }
        cursor.close();

        Logger.debug("xxxxxx", "getAllShownImagesPath: " + (System.currentTimeMillis() - st));
        return list;
    }

    /**
     * Returns groups of indices into imageEntries that share width*height, keeping only groups of
     * two or more; pixel content and hashes play no part here.
     */
    public static ArrayList<ArrayList<Integer>> groupSimilarImages(final ArrayList<ImageEntry> imageEntries) {
        long st = System.currentTimeMillis();
        HashMap<Integer, ArrayList<Integer>> imgListBySize = new HashMap<>();
        groupBySize(imgListBySize, imageEntries);

        // Add images with the same pixel count to list
        ArrayList<ArrayList<Integer>> groupImgList = new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<Integer>> imgEntrySet : imgListBySize.entrySet()) {
            if (imgEntrySet.getValue().size() >= 2) {
                // Each group is a copy of its bucket with indices ascending in input order; the
                // order of the groups follows HashMap iteration and is unspecified.
                groupImgList.add(new ArrayList<>(imgEntrySet.getValue()));
            }
        }

        Logger.debug("xxxxxx", "groupImgList: " + (System.currentTimeMillis() - st));
        return groupImgList;
    }

    /**
     * Decodes the file twice: bounds only to choose inSampleSize, then the pixels. If decoding
     * fails the entry is left untouched, so hash keeps its earlier value (0 for a new entry).
     */
    public static void computeImageHash(ImageEntry imgEntry) {
        String path = imgEntry.path;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp == null) {
            return;
        }

        // Scale to 16x16 pixels, then convert to gray
        final int sizeGray = 16;
        final int pixelCount = sizeGray * sizeGray;

        // Scaled without filtering to a fixed 16x16 grid, so the aspect ratio is discarded.
        bmp = Bitmap.createScaledBitmap(bmp, sizeGray, sizeGray, false);
        int[] pixels = new int[pixelCount];
        bmp.getPixels(pixels, 0, sizeGray, 0, 0, sizeGray, sizeGray);

        int darkCount = 0;
        int brightCount = 0;

        // pixels[] store gray value 0 - 255.
        // Converting from RGB to Gray : gr = 0.3 * R + 0.59 * G + 0.11 * B
        for (int i = 0; i < sizeGray; ++i) {
            for (int j = 0; j < sizeGray; ++j) {
                // Overwrites each ARGB int in place with its gray value; the int cast truncates
                // toward zero.
                pixels[i * sizeGray + j] = (int) (0.3 * Color.red(pixels[i * sizeGray + j])
                        + 0.59 * Color.green(pixels[i * sizeGray + j])
                        + 0.11 * Color.blue(pixels[i * sizeGray + j]));

                if (pixels[i * sizeGray + j] < 10) {
                    ++darkCount;
                }
                if (pixels[i * sizeGray + j] > 240) {
                    ++brightCount;
                }
            }
        }

        double dark = (double) darkCount / pixelCount;
        double bright = (double) brightCount / pixelCount;
        // One extreme must dominate: of 256 pixels, 160 above 240 (0.625) with 20 below 10 (0.078)
        // qualifies. The flag is only ever set here, never cleared.
        if ((dark < 0.12 && bright > 0.6) || (bright < 0.12 && dark > 0.6)) {
            imgEntry.monochrome = true;
        }

        // Direct 2D DCT-II over the gray grid: 256 coefficients of 256 terms each, 65536 inner
        // iterations per image. dct[u*16+v] holds frequency u down the rows and v across the
        // columns.
        double[] dct = new double[pixelCount];
        for (int u = 0; u < sizeGray; ++u) {
            for (int v = 0; v < sizeGray; ++v) {
                double sum = 0;
                for (int x = 0; x < sizeGray; ++x) {
                    for (int y = 0; y < sizeGray; ++y) {
                        sum += Math.cos(((2 * x + 1) / (2.0 * sizeGray)) * u * Math.PI)
                                * Math.cos(((2 * y + 1) / (2.0 * sizeGray)) * v * Math.PI)
                                * pixels[x * sizeGray + y];
                    }
                }
                sum *= (dctWeights[u] * dctWeights[v]) / 4;
                dct[u * sizeGray + v] = sum;
            }
        }

        // Average 64(8x8) DCT coefficients, exclude first item
        final int sizeAverage = 8 * 8;
        double average = 0;
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                average += dct[i * sizeGray + j];
            }
        }
        // Averages the low-frequency 8x8 corner with the DC term dct[0] removed, so overall
        // brightness does not shift the threshold; dct[0] still gets a bit below.
        average = (average - dct[0]) / (sizeAverage - 1);

        // Set 0 if coefficient is greater than average and set 1 for opposite
        long hash = 0;
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                // Bits are appended row by row, so after 64 shifts dct[0] sits in bit 63 and
                // dct[7*16+7] in bit 0; a coefficient equal to the average gives 1.
                if (dct[i * sizeGray + j] > average) {
                    hash = hash << 1;
                } else {
                    hash = (hash << 1) | 1;
                }
            }
        }

        imgEntry.hash = hash;
    }

    /**
     * Buckets indices by width*height only, so 640x480, 480x640 and 1200x256 all land in bucket
     * 307200.
     */
    private static void groupBySize(HashMap<Integer, ArrayList<Integer>> imgListBySize, ArrayList<ImageEntry> imageEntries) {
        long st = System.currentTimeMillis();
        ImageEntry eFirst;
        int size;
        for (int i = 0; i < imageEntries.size(); ++i) {
            eFirst = imageEntries.get(i);
            size = eFirst.width * eFirst.height;
            if (!imgListBySize.containsKey(size)) {
                imgListBySize.put(size, new ArrayList<>());
            }
            imgListBySize.get(size).add(i);
        }
        Logger.debug("xxxxxx", "groupBySize: " + (System.currentTimeMillis() - st));
    }
}
