/*
 * Pins FileSizeFormatter's output for zero, plain bytes and 1024-based KB, MB and GB values, each
 * shown with three significant digits.
 */
package com.jalrolix.cleaner.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileSizeFormatterTest {

    @Test
    public void sizesAreShortenedToFourCharactersWithTheirUnit() {
        assertEquals("0", FileSizeFormatter.formatSize(0));
        assertEquals("123B", FileSizeFormatter.formatSize(123));
        assertEquals("1.50KB", FileSizeFormatter.formatSize(1536));
        assertEquals("10.0MB", FileSizeFormatter.formatSize(10L * 1024 * 1024));
        assertEquals("2.00GB", FileSizeFormatter.formatSize(2L * 1024 * 1024 * 1024));
        // Only formatSizeWithUnit adds KB to zero; formatSize returns a bare 0.
        assertEquals("0KB", FileSizeFormatter.formatSizeWithUnit(0));
        assertEquals("1.50KB", FileSizeFormatter.formatSizeWithUnit(1536));
    }
}
