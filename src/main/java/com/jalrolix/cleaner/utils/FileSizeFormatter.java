package com.jalrolix.cleaner.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Utilities for formatting file sizes.
 */
public final class FileSizeFormatter {
    /**
     * Convert size in byte to readable format, without the size unit.
     * <p/>
     * Input 1024 => output 1.00.
     *
     * @param fileSizeByte fileSizeByte
     * @return the human-friendly format of the input.
     */
    public static String formatSizeShort(long fileSizeByte) {
        if (fileSizeByte == 0) {
            return "0";
        }
        // Locale.ENGLISH keeps the decimal separator a '.', which the truncation below searches
        // for.
        NumberFormat number = DecimalFormat.getInstance(Locale.ENGLISH);
        DecimalFormat twoDigitsFormat = new DecimalFormat("###.00");
        if (number instanceof DecimalFormat) {
            twoDigitsFormat = (DecimalFormat) number;
            twoDigitsFormat.applyPattern("###.00");
        }
        float finalFileSize;
        // Thresholds are 1024-based; comparing against float literals promotes the long to float.
        if (fileSizeByte >= 1024 * 1024 * 1024f) {
            finalFileSize = fileSizeByte / (1024 * 1024 * 1024f);
        } else if (fileSizeByte >= 1024 * 1024f) {
            finalFileSize = fileSizeByte / (1024 * 1024f);
        } else if (fileSizeByte >= 1024f) {
            finalFileSize = fileSizeByte / 1024f;
        } else {
            finalFileSize = fileSizeByte;
        }
        // return first 3 digits
        String str = twoDigitsFormat.format(finalFileSize);
        // Keeps three characters when the point is at index 3, otherwise up to four: 123.45
        // becomes "123", 12.34 becomes "12.3", 1.50 stays "1.50".
        return 3 == str.indexOf('.') ? str.substring(0, 3) : str.substring(0,
                str.length() < 4 ? str.length() : 4);
    }

    /**
     * Convert size in byte to readable format, keeping the size unit.
     * <p/>
     * Input 1024 => output 1.00KB.
     *
     * @param fileSizeByte fileSizeByte
     * @return the human-friendly format of the input.
     */
    public static String formatSize(long fileSizeByte) {
        if (fileSizeByte == 0) {
            return "0";
        }
        NumberFormat number = DecimalFormat.getInstance(Locale.ENGLISH);
        DecimalFormat twoDigitsFormat = new DecimalFormat("###.00");
        if (number instanceof DecimalFormat) {
            twoDigitsFormat = (DecimalFormat) number;
            twoDigitsFormat.applyPattern("###.00");
        }
        // Unit codes here are 1 = GB, 2 = MB, 3 = KB, 0 = B, which is not the numbering
        // sizeUnitLevel returns.
        int sizeUnit = 0;
        float convertedSize = fileSizeByte;

        if (fileSizeByte >= 1024 * 1024 * 1024f) {
            convertedSize /= (1024 * 1024 * 1024f);
            sizeUnit = 1;
        } else if (fileSizeByte >= 1024 * 1024f) {
            convertedSize /= (1024 * 1024f);
            sizeUnit = 2;
        } else if (fileSizeByte >= 1024f) {
            convertedSize /= 1024f;
            sizeUnit = 3;
        } else {
            sizeUnit = 0;
        }

        // return first 3 digits
        String sizeString = twoDigitsFormat.format(convertedSize);
        // Same truncation as formatSizeShort: 1536 bytes is 1.5, formatted "1.50", giving
        // "1.50KB"; 150 MB gives "150MB".
        int endIndex = 3 == sizeString.indexOf('.') ? 3 : (sizeString.length()
                >= 4 ? 4 : sizeString
                .length());
        return sizeUnit == 1 ? sizeString.substring(0, endIndex) + "GB"
                : (sizeUnit == 2 ? sizeString.substring(0, endIndex) + "MB"
                        : (sizeUnit == 3 ? sizeString.substring(0, endIndex) + "KB"
                            : sizeString.substring(0, endIndex) + "B"));
    }

    /**
     * Returns the unit of fileSizeBytes.
     *
     * @param fileSizeByte fileSizeByte
     * @return the unit of fileSizeBytes, correct value of: 1 (KB), 2 (MB), 3 (GB)
     */
    public static int sizeUnitLevel(long fileSizeByte) {
        // GB uses >= but MB uses >, so exactly 1048576 bytes gives level 1, as does anything
        // smaller, including 0 and negatives.
        if (fileSizeByte >= 1024 * 1024 * 1024f) {
            return 3;
        } else if (fileSizeByte > 1024 * 1024f) {
            return 2;
        }
        return 1;
    }

    /**
     * Convert size in byte to readable format, keeping the size unit.
     * <p/>
     * Input 1024 => output 1.00KB.
     *
     * @param fileSizeByte fileSizeByte
     * @return the human-friendly format of the input.
     */
    public static String formatSizeWithUnit(long fileSizeByte) {
        // Zero gives "0KB" here, whereas formatSize returns "0"; negative sizes get no unit
        // suffix.
        if (fileSizeByte == 0) {
            return "0KB";
        }
        String length = formatSizeShort(fileSizeByte);
        return length
                + (fileSizeByte >= 1024 * 1024 * 1024f ? "GB"
                    : (fileSizeByte >= 1024 * 1024f ? "MB"
                        : (fileSizeByte >= 1024f) ? "KB" : (fileSizeByte > 0f) ? "B" : ""));
    }
}
