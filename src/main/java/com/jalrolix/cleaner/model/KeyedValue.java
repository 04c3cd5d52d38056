/*
 * Pairs an int key with an Object value, both given to the constructor.
 */
package com.jalrolix.cleaner.model;

public final class KeyedValue {

    public int key;
    public Object value;

    public KeyedValue(int key, Object value) {
        this.key = key;
        this.value = value;
    }
}
