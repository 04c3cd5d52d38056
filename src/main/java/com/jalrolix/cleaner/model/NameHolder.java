/*
 * Wraps a single public, mutable String name given at construction.
 */
package com.jalrolix.cleaner.model;

public final class NameHolder {
    public String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
