/*
 * Empty marker interface with no methods; implementing it adds no behavior.
 */
package com.jalrolix.cleaner.ui.dialog;

public interface DialogMarker {}
