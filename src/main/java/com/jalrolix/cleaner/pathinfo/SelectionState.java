/*
 * Pairs a tree node with a position, which starts at 0.
 */
package com.jalrolix.cleaner.pathinfo;

import com.jalrolix.cleaner.tree.TreeNode;

public final class SelectionState {
	public TreeNode node;
	public int position = 0;
}
