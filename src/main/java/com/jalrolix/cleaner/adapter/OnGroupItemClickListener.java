/*
 * Callback for a click on a grouped row, given as the source and its flat position.
 */
package com.jalrolix.cleaner.adapter;

public interface OnGroupItemClickListener {
	public void onItemClick(GroupedSource groupedSource, int position);
}
