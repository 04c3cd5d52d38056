/*
 * Wraps a single public String name passed to the constructor.
 */
package com.jalrolix.cleaner.model;

public final class StringHolder {
    public String name;

    public StringHolder(String name) {
        this.name = name;
    }
}
