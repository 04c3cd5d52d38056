/*
 * Callback taking a position, then a tree node, for an index action.
 */
package com.jalrolix.cleaner.ui.dialog;

import com.jalrolix.cleaner.tree.TreeNode;

public interface ItemIndexListener {
  void onIndexAction(int position, TreeNode node);
}
