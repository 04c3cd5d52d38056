/*
 * A filterable group whose data is a SizeStats and whose nodes hold AppScanItem data. Every add,
 * merge and remove also updates the SizeStats.size running total. addItem drops or merges a node
 * that matches an existing one, and mergeAppNode folds scan results into per-package AppGroupNode
 * entries. getSelectedItems, getSelectedSize and getTotalSize scan the items again, using the
 * expanded flag as the selection mark.
 */
package com.jalrolix.cleaner.tree;

import android.text.TextUtils;

import com.jalrolix.cleaner.model2.FileStats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SizeAwareGroup extends FilterableGroup {
	public boolean open;

	/**
	 * Both size and totalSize are reset before the lists are emptied.
	 */
	@Override
	public final void clearItems() {
		((SizeStats) this.data).size = 0L;
		((SizeStats) this.data).totalSize = 0L;
		super.clearItems();
	}

	@Override
	public final void addItem(TreeNode treeNode) {
		boolean found = false;
		Iterator<TreeNode> iterator = this.items.iterator();
		while (iterator.hasNext()) {
			TreeNode existingNode = iterator.next();
			// Type 1 matches only when both sizeText values are non-empty and equal. A match is
			// then dropped and adds nothing.
			if (((AppScanItem) treeNode.data).type == 1) {
				if ((TextUtils.isEmpty(((AppScanItem) existingNode.data).sizeText)) || (TextUtils.isEmpty(((AppScanItem) treeNode.data).sizeText))
						|| (!((AppScanItem) existingNode.data).sizeText.equals(((AppScanItem) treeNode.data).sizeText))) {
					continue;
				}
				found = true;
				break;
			} else if (((AppScanItem) treeNode.data).type == 5) {
				if ((TextUtils.isEmpty(((AppScanItem) treeNode.data).sizeText)) || (((AppScanItem) treeNode.data).path == null)) {
					continue;
				}
				if ((((AppScanItem) existingNode.data).path != null) && (((AppScanItem) existingNode.data).path.equals(((AppScanItem) treeNode.data).path))) {
					// A matching node is cast to ContainerNode. Its children list records the
					// sizeText values already merged, so merging the same value twice adds its
					// size only once.
					ContainerNode containerNode = (ContainerNode) existingNode;
					if (!containerNode.children.contains(((AppScanItem) treeNode.data).sizeText)) {
						((AppScanItem) containerNode.data).size += ((AppScanItem) treeNode.data).size;
						((SizeStats) this.data).size += ((AppScanItem) treeNode.data).size;
						containerNode.children.add(((AppScanItem) treeNode.data).sizeText);
					}
					found = true;
				}
			} else {
				// A node with no packageName is matched by path alone. Its size is merged only
				// into a category-4 node, and only when the new cachePaths adds at least one path
				// not already present.
				if (((AppScanItem) treeNode.data).packageName == null) {
					if ((((AppScanItem) treeNode.data).path == null) || (!((AppScanItem) treeNode.data).path.equals(((AppScanItem) existingNode.data).path))) {
						continue;
					}
					if ((((AppScanItem) existingNode.data).category == 4) && (((AppScanItem) treeNode.data).cachePaths != null)
							&& (!((AppScanItem) existingNode.data).cachePaths.containsAll(((AppScanItem) treeNode.data).cachePaths))) {
						((AppScanItem) existingNode.data).cachePaths.addAll(((AppScanItem) treeNode.data).cachePaths);
						((SizeStats) this.data).size += ((AppScanItem) treeNode.data).size;
						((AppScanItem) existingNode.data).size += ((AppScanItem) treeNode.data).size;
					}
					found = true;
					continue;
				}
				// Any other node counts as a duplicate when an existing node has the same
				// packageName.
				if (!((AppScanItem) treeNode.data).packageName.equals(((AppScanItem) existingNode.data).packageName)) {
					continue;
				}
				found = true;
				break;
			}
		}
		// found stays false only when no existing node matched.
		if (!found) {
			((SizeStats) this.data).size += ((AppScanItem) treeNode.data).size;
			super.addItem(treeNode);
		}
	}

	/**
	 * Unlike addItem, this never checks for duplicates and always adds the size.
	 */
	@Override
	public final void addItemAt(TreeNode treeNode, int i) {
		((SizeStats) this.data).size += ((AppScanItem) treeNode.data).size;
		super.addItemAt(treeNode, i);
	}

	/**
	 * Folds an app scan node into the group. For any category other than 1, the node becomes an
	 * ItemInfo placed under the AppGroupNode for its package. Category 1 instead merges its
	 * FileStats list into the first node.
	 */
	public final void mergeAppNode(AppGroupNode appNode) {
		AppScanItem appItem = (AppScanItem) appNode.data;
		int category = appItem.category;
		int i = 0;
		if (category != 1) {
			ItemInfo newItem = new ItemInfo();
			newItem.icon = appItem.iconBitmap;
			newItem.isApk = true;
			newItem.size = appItem.size;
			// selectable copies expanded, and checked copies isHidden. A checked entry carries
			// displayName as its label and keeps a list of the paths merged into it.
			newItem.selectable = appItem.expanded;
			newItem.checked = appItem.isHidden;
			if (newItem.checked) {
				newItem.initPaths();
				newItem.label = appItem.displayName;
			}
			// Example: an empty label with the path "/x" gives the name "/x".
			newItem.name = (TextUtils.isEmpty(appItem.label) ? appItem.path : appItem.label);
			newItem.packageName = appItem.sizeText;
			for (; i < this.items.size(); i++) {
				if (this.items.get(i) instanceof AppGroupNode) {
					AppGroupNode groupNode = (AppGroupNode) this.items.get(i);
					AppScanItem groupItem = (AppScanItem) groupNode.data;
					if (groupItem.packageName.equals(appItem.packageName)) {
						for (ItemInfo child : (List<ItemInfo>) groupNode.children) {
							// A checked entry merges into the first child that has the same
							// non-empty label and a paths list lacking this sizeText. That child
							// and its group grow by appItem.size, and no new child is added.
							if (newItem.checked) {
								if ((!TextUtils.isEmpty(child.packageName)) && (!TextUtils.isEmpty(newItem.packageName)) && (!TextUtils.isEmpty(newItem.label))
										&& (!TextUtils.isEmpty(child.label)) && (newItem.label.equals(child.label)) && (child.paths != null)
										&& (!child.paths.contains(newItem.packageName))) {
									child.paths.add(newItem.packageName);
									((SizeStats) this.data).size += appItem.size;
									child.size += appItem.size;
									groupItem.size += appItem.size;
									return;
								}
								continue;
							}
							// An unchecked entry is added as a new child as soon as one existing
							// child has a different non-empty packageName. If every child shares
							// its packageName, nothing is added and nothing is counted.
							if ((!TextUtils.isEmpty(child.packageName)) && (newItem.packageName != null)
									&& (!child.packageName.equals(newItem.packageName))) {
								((SizeStats) this.data).size += appItem.size;
								groupItem.size += appItem.size;
								groupNode.addChild(newItem);
								return;
							}
						}
						// A checked entry that merged into no child becomes a new child whose
						// paths list starts with its own sizeText.
						if (newItem.checked) {
							newItem.initPaths();
							((SizeStats) this.data).size += appItem.size;
							groupItem.size += appItem.size;
							newItem.paths.add(newItem.packageName);
							groupNode.addChild(newItem);
						}
						return;
					}
				}
			}
			// No group exists yet for this package. super.addItem bypasses this class's duplicate
			// scan and its size total, so the size is counted here, checked or not.
			((SizeStats) this.data).size += appItem.size;
			if (newItem.checked) {
				newItem.initPaths();
				newItem.paths.add(newItem.packageName);
			}
			appNode.addChild(newItem);
			super.addItem(appNode);
			return;
		}
		((SizeStats) this.data).size += appItem.size;
		if (appItem.category == 1) {
			if (appItem.fileStats.size() > 0) {
				// If the first node already has FileStats, the new ones are appended to it.
				// Otherwise the node is inserted at index 0 through super.addItemAt, which skips
				// this class's addItemAt and so avoids counting the size a second time.
				if ((this.items.size() > 0) && (((AppScanItem) this.items.get(0).data).fileStats != null)
						&& (((AppScanItem) this.items.get(0).data).fileStats.size() > 0)) {
					List<FileStats> fileStats = ((AppScanItem) this.items.get(0).data).fileStats;
					fileStats.addAll(appItem.fileStats);
					return;
				}
				super.addItemAt(appNode, 0);
				return;
			}
		} else {
			super.addItemAt(appNode, 0);
		}
	}

	/**
	 * The size is subtracted only when the node was actually in items, so removing it twice cannot
	 * lower the total twice.
	 */
	@Override
	public final boolean removeItem(TreeNode treeNode) {
		boolean removed = super.removeItem(treeNode);
		if (removed)
			((SizeStats) this.data).size -= ((AppScanItem) treeNode.data).size;
		return removed;
	}

	/**
	 * Returns the nodes whose expanded flag is set, in item order.
	 */
	public final List getSelectedItems() {
		ArrayList selectedItems = new ArrayList();
		Iterator<TreeNode> iterator = this.items.iterator();
		while (true) {
			if (!iterator.hasNext())
				return selectedItems;
			TreeNode treeNode = iterator.next();
			if (!treeNode.expanded)
				continue;
			selectedItems.add(treeNode);
		}
	}

	/**
	 * Sums the sizes of the expanded nodes only.
	 */
	public final long getSelectedSize() {
		long selectedSize = 0L;
		Iterator<TreeNode> iterator = this.items.iterator();
		while (true) {
			if (!iterator.hasNext())
				return selectedSize;
			TreeNode treeNode = iterator.next();
			if (!treeNode.expanded)
				continue;
			selectedSize += ((AppScanItem) treeNode.data).size;
		}
	}

	/**
	 * Sums every node's size again from the items. It can differ from SizeStats.size, which also
	 * counts sizes merged into nested children and FileStats appends.
	 */
	public final long getTotalSize() {
		long totalSize = 0L;
		Iterator<TreeNode> iterator = this.items.iterator();
		while (true) {
			if (!iterator.hasNext())
				return totalSize;
			TreeNode treeNode = iterator.next();
			totalSize += ((AppScanItem) treeNode.data).size;
		}
	}
}
