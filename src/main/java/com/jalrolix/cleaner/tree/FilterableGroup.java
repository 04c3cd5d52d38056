/*
 * A tree group that keeps a visible list next to its full item list. While filterActive is true,
 * each add, insert, remove and clear is applied to both lists.
 */
package com.jalrolix.cleaner.tree;

import java.util.ArrayList;
import java.util.List;

public class FilterableGroup extends TreeNode {
	public boolean filterActive = true;
	public List<TreeNode> items = new ArrayList<TreeNode>();
	protected List visibleItems = new ArrayList();

	public void clearItems() {
		this.items.clear();
		if (this.filterActive)
			this.visibleItems.clear();
	}

	public void addItem(TreeNode treeNode) {
		this.items.add(treeNode);
		if (this.filterActive)
			this.visibleItems.add(treeNode);
	}

	/**
	 * The same index is used in both lists, so this only works while visibleItems lines up with
	 * items.
	 */
	public void addItemAt(TreeNode treeNode, int index) {
		this.items.add(index, treeNode);
		if (this.filterActive)
			this.visibleItems.add(index, treeNode);
	}

	/**
	 * Turning the filter off empties the visible list. Changes made while it is off touch items
	 * only.
	 */
	public final void disableFilter() {
		filterActive = false;
		visibleItems.clear();
	}

	public boolean removeItem(TreeNode treeNode) {
		if (this.filterActive)
			this.visibleItems.remove(treeNode);
		return this.items.remove(treeNode);
	}

	public final List getVisibleItems() {
		return this.visibleItems;
	}

	/**
	 * Appends every item to visibleItems without clearing it first.
	 */
	public final void enableFilter() {
		filterActive = true;
		visibleItems.addAll(items);
	}
}
