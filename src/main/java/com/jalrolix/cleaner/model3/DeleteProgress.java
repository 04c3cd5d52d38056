/*
 * Mutable counters for a count and a size, both starting at zero.
 */
package com.jalrolix.cleaner.model3;

public final class DeleteProgress {
    public int count = 0;
    public int size = 0;
}
