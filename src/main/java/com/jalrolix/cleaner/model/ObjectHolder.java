/*
 * Wraps one Object in a private field set by the constructor.
 */
package com.jalrolix.cleaner.model;

public final class ObjectHolder {

    private Object value;

    public ObjectHolder(Object value) {
        this.value = value;
    }


}
