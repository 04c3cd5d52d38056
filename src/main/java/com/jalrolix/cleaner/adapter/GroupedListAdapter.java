/*
 * Flattens a three-level hierarchy of groups, children and items into the flat rows of a list
 * adapter. Subclasses supply the counts, views and data for each level. getCount walks the whole
 * hierarchy and records each row's kind and its index triple. getView, getItem and the index
 * getters only read those records, so getCount must run before them. notifyDataSetChanged and
 * notifyDataSetInvalidated clear the records so that the next getCount builds them again.
 */
package com.jalrolix.cleaner.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrolix.cleaner.ui.view.SubPinnedHeaderListView;

public abstract class GroupedListAdapter extends BaseAdapter implements GroupedSource {
	protected SubPinnedHeaderListView listView;
	/**
	 * Maps each row position to TYPE_GROUP, TYPE_CHILD or TYPE_ITEM. A position with no entry
	 * reads as 0, which is the same value as TYPE_GROUP.
	 */
	protected SparseIntArray itemTypes;
	/**
	 * Maps each row position to {groupIndex, childIndex, itemIndex}. A level that the row does not
	 * have holds -1.
	 */
	protected SparseArray<int[]> itemPositions;
	protected static int TYPE_GROUP = 0;
	protected static int TYPE_CHILD = 1;
	protected static int TYPE_ITEM = 2;
	public OnGroupItemClickListener listener = null;

	public GroupedListAdapter() {
		super();
		itemTypes = new SparseIntArray();
		itemPositions = new SparseArray<int[]>();
	}

	public final void setListView(SubPinnedHeaderListView headerListView) {
		listView = headerListView;
	}

	public abstract int getGroupCount();

	public abstract int getChildCount(int groupIndex);

	public abstract int getItemCount(int groupIndex, int childIndex);

	public abstract View getGroupView(int groupIndex, View convertView, ViewGroup parent);

	public abstract View getChildView(int groupIndex, int childIndex, View convertView, ViewGroup parent);

	public abstract View getItemView(int groupIndex, int childIndex, int itemIndex, View convertView, ViewGroup parent);

	public abstract Object getItemData(int groupIndex, int childIndex, int itemIndex);

	/**
	 * An unknown position gives group 0, while getChildIndex and getItemIndex give -1 for an
	 * unknown position.
	 */
	public final int getGroupIndex(int position) {
		int[] indices = this.itemPositions.get(position);
		if (indices != null)
			return indices[0];
		return 0;
	}

	public final int getChildIndex(int position) {
		int[] indices = this.itemPositions.get(position);
		if (indices != null)
			return indices[1];
		return -1;
	}

	public final int getItemIndex(int position) {
		int[] indices = this.itemPositions.get(position);
		if (indices != null)
			return indices[2];
		return -1;
	}

	public final SubPinnedHeaderListView getListView() {
		return listView;
	}

	public final boolean isGroup(int position) {
		return this.itemTypes.get(position) == TYPE_GROUP;
	}

	/**
	 * Rebuilds both maps on every call and returns the row total. Example: one group with child 0
	 * holding 3 items and child 1 holding none gives group row 0, child row 1, item rows 2 to 4
	 * and child row 5. The row++ at the end of the group loop then lifts row to 6, which is the
	 * count.
	 */
	final public int getCount() {
		int groupCount = getGroupCount();
		int row = 0;
		for (int groupIndex = 0; groupIndex < groupCount; groupIndex++, row++) {
			this.itemTypes.put(row, TYPE_GROUP);
			this.itemPositions.put(row, new int[] { groupIndex, -1, -1 });
			int childCount = getChildCount(groupIndex);
			for (int childIndex = 0; childIndex < childCount; childIndex++) {
				row++;
				this.itemTypes.put(row, TYPE_CHILD);
				this.itemPositions.put(row, new int[] { groupIndex, childIndex, -1 });
				int itemCount = getItemCount(groupIndex, childIndex);
				for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
					row++;
					this.itemTypes.put(row, TYPE_ITEM);
					this.itemPositions.put(row, new int[] { groupIndex, childIndex, itemIndex });
				}
			}
		}
		return row;
	}

	/**
	 * For a group row the child and item indices passed on are -1. For a child row only the item
	 * index is -1.
	 */
	final public Object getItem(int position) {
		int first = getGroupIndex(position);
		int second = getChildIndex(position);
		int third = getItemIndex(position);
		return getItemData(first, second, third);
	}

	/**
	 * Every row reports id 0, whatever the index lookups find.
	 */
	final public long getItemId(int position) {
		getGroupIndex(position);
		getChildIndex(position);
		getItemIndex(position);
		return 0L;
	}

	/**
	 * Any type that is neither group nor child is treated as an item row. A position that getCount
	 * never mapped reads as a group row for group 0.
	 */
	final public View getView(int position, View convertView, ViewGroup parent) {
		int type = itemTypes.get(position);
		if (type == TYPE_GROUP) {
			return getGroupView(getGroupIndex(position), convertView, parent);
		} else if (type == TYPE_CHILD) {
			return getChildView(getGroupIndex(position), getChildIndex(position), convertView, parent);
		} else {
			return getItemView(getGroupIndex(position), getChildIndex(position), getItemIndex(position), convertView, parent);
		}
	}

	/**
	 * The maps are cleared before observers are told, so no row layout from the old data survives
	 * into the next getCount.
	 */
	public void notifyDataSetChanged() {
		this.itemTypes.clear();
		this.itemPositions.clear();
		super.notifyDataSetChanged();
	}

	public void notifyDataSetInvalidated() {
		this.itemTypes.clear();
		this.itemPositions.clear();
		super.notifyDataSetInvalidated();
	}
}
