/*
 * Holds an Object value plus a public count that starts at 3.
 */
package com.jalrolix.cleaner.model;

public final class StateHolder {

    public int count = 3;
    public Object value;

    public StateHolder(Object value) {
        this.value = value;
    }
}
