/*
 * The read-only view of a grouped list that pinned-header code needs: row count, group lookup,
 * group views and the click listener.
 */
package com.jalrolix.cleaner.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface GroupedSource {
	public boolean isGroup(int position);

	public int getCount();

	public int getGroupIndex(int position);

	public View getGroupView(int groupIndex, View convertView, ViewGroup parent);

	public OnGroupItemClickListener getListener();
}
