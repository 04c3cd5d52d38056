/*
 * Invoked by ThumbnailsDialog's OK button with the node and its position.
 */
package com.jalrolix.cleaner.ui.dialog;

import com.jalrolix.cleaner.tree.TreeNode;

public interface FileCleanListener {
  void onFileClean(TreeNode node, int pos);
}
