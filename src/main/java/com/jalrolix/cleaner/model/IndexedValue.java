/*
 * Pairs an int index with an arbitrary Object value, both public and mutable.
 */
package com.jalrolix.cleaner.model;

public final class IndexedValue {

    public int index;
    public Object value;


    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }
}
