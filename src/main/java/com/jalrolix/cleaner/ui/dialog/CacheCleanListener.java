/*
 * Callback that cleans one position or a range within a group.
 */
package com.jalrolix.cleaner.ui.dialog;

import com.jalrolix.cleaner.tree.TreeNode;

public interface CacheCleanListener {
  void onClean(TreeNode group, int pos);
  
  void onCleanRange(TreeNode group, int start, int end);
}
