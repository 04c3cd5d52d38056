package com.jalrolix.cleaner.scan;

/**
 * The states that DuplicateFileScanThread posts, in an IntHolder, when the file index scan starts
 * and when it ends.
 */
public final class ScanState {
    public static final int START = 0;
    public static final int FINISH = 1;
}
