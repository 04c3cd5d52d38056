package com.jalrolix.cleaner.ui.view;

/**
 * Declares no members; it only tags the types that implement it.
 */
public interface Marker {
}
