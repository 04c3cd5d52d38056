/*
 * Invoked by TempFileDialog's OK button with the node and its position.
 */
package com.jalrolix.cleaner.ui.dialog;

import com.jalrolix.cleaner.tree.TreeNode;

public interface FolderCleanListener {
  void onFolderClean(TreeNode node, int pos);
}
