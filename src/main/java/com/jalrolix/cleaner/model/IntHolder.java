/*
 * Wraps a single int, fixed by the constructor and kept private.
 */
package com.jalrolix.cleaner.model;

public final class IntHolder {

    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

}
