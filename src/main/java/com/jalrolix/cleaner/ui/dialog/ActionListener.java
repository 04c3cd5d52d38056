/*
 * Callback with no arguments for reporting that an action occurred.
 */
package com.jalrolix.cleaner.ui.dialog;

public interface ActionListener {
  public void onAction();
}
