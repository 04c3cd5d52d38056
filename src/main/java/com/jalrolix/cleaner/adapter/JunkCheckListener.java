/*
 * Callbacks that JunkListAdapter fires when a child checkbox or a group's check-all button is
 * clicked.
 */
package com.jalrolix.cleaner.adapter;

public interface JunkCheckListener {
    void onChildCheckChanged(JunkListAdapter adapter, int section, int position, boolean checked);
    void onChildSelected(JunkListAdapter adapter, int section, int position);
}
