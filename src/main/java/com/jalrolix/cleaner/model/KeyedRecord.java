/*
 * Pairs an int key and an Object value, defaulting to 0 and null.
 */
package com.jalrolix.cleaner.model;

public final class KeyedRecord {

    public int key;
    public Object value;
}
