/*
 * Wraps one mutable int command code; PackageUtils posts these through EventBus.
 */
package com.jalrolix.cleaner.model;

public final class CommandEvent {
    public int value;

    public CommandEvent(int value) {
        this.value = value;
    }
}
