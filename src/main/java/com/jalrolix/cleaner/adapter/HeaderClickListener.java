/*
 * Turns a raw list-row click into a group, child or detail callback. It unwraps a header-wrapped
 * adapter, asks the GroupedListAdapter to classify the row, and dispatches on which index comes
 * back as -1.
 */
package com.jalrolix.cleaner.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

public abstract class HeaderClickListener implements AdapterView.OnItemClickListener {

    public abstract void onGroupClick(int section);

    public abstract void onChildClick(int section, int position);

    public abstract void onDetailClick(int section, int position, int subPosition);

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        GroupedListAdapter adapter;
        // The class must match exactly, so a subclass of HeaderViewListAdapter goes to the plain
        // cast instead.
        if (parent.getAdapter().getClass().equals(HeaderViewListAdapter.class))
            adapter = (GroupedListAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
        else adapter = (GroupedListAdapter) parent.getAdapter();

        // Indices are looked up at position - 1, so list row 1 maps to adapter index 0; a row
        // index of -1 means a group row, and a detail index of -1 means a child row.
        int section = adapter.getGroupIndex(position - 1);
        int row = adapter.getChildIndex(position - 1);
        int subpos = adapter.getItemIndex(position - 1);
        if (row == -1) this.onGroupClick(section);
        else if (subpos == -1) this.onChildClick(section, row);
        else this.onDetailClick(section, row, subpos);
    }
}
