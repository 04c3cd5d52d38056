package com.jalrolix.cleaner.ui.view;

/**
 * Declares no members; setting one on a MyGridView only turns off the grid's own touch handling.
 */
public interface OnTouchBlankPositionListener {
}
