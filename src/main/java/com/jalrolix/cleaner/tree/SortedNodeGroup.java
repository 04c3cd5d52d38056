/*
 * A tree group holding ItemInfo children and a selected subset. Both lists can be sorted by size,
 * and setSelectAll resets the subset.
 */
package com.jalrolix.cleaner.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedNodeGroup extends TreeNode {
	public boolean selectAll = false;
	public List children = new ArrayList();
	public List selected = new ArrayList();

	/**
	 * Both lists are sorted, so the selection keeps the same largest-first order as the children.
	 * Sizes 5, 9 and 2 become 9, 5, 2.
	 */
	public void sortChildren() {
		// largest items first
		Comparator<ItemInfo> bySizeDescending = new Comparator<ItemInfo>() {
			@Override
			public int compare(ItemInfo first, ItemInfo second) {
				if (first.size > second.size)
					return -1;
				if (first.size == second.size)
					return 0;
				return 1;
			}
		};
		Collections.sort(this.children, bySizeDescending);
		Collections.sort(this.selected, bySizeDescending);
	}

	/**
	 * Turning it on replaces the selection with every current child. Turning it off empties the
	 * selection.
	 */
	public final void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
		if (selectAll) {
			this.selected.clear();
			this.selected.addAll(this.children);
		} else {
			this.selected.clear();
		}
	}
}
