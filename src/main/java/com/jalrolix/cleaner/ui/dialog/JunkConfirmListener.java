/*
 * Invoked by EmptyFolderDialog's OK button with the node and its position.
 */
package com.jalrolix.cleaner.ui.dialog;

import com.jalrolix.cleaner.tree.TreeNode;

public interface JunkConfirmListener {
  void onJunkConfirm(TreeNode node, int pos);
}
