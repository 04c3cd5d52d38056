/*
 * Invoked by OtherCacheDialog's OK button with the node and its position.
 */
package com.jalrolix.cleaner.ui.dialog;

import com.jalrolix.cleaner.tree.TreeNode;

public interface JunkDeleteListener {
  void onJunkDelete(TreeNode node, int pos);
}
