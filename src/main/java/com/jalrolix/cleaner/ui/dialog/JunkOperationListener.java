/*
 * Invoked by LogFilesDialog's OK button with the node and its position.
 */
package com.jalrolix.cleaner.ui.dialog;

import com.jalrolix.cleaner.tree.TreeNode;

public interface JunkOperationListener {
  void onJunkOperation(TreeNode node, int pos);
}
