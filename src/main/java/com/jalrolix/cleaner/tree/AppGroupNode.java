/*
 * A sorted group whose children are ItemInfo entries and whose data is an AppScanItem. Removing a
 * child also lowers that item's size.
 */
package com.jalrolix.cleaner.tree;

public final class AppGroupNode extends SortedNodeGroup {
	public boolean shadowVisible;

	@Override
	public final void sortChildren() {
		super.sortChildren();
	}

	/**
	 * When selectAll is on, a new child is also added to the selection so that the selection
	 * matches the children.
	 */
	public final void addChild(ItemInfo itemInfo) {
		this.children.add(itemInfo);
		if (this.selectAll)
			this.selected.add(itemInfo);
	}

	/**
	 * The data must be an AppScanItem, or the cast throws. Its size drops by the child's size.
	 */
	public final void removeChild(ItemInfo itemInfo) {
		((AppScanItem) this.data).size -= itemInfo.size;
		this.children.remove(itemInfo);
		if (this.selectAll)
			this.selected.remove(itemInfo);
	}
}
