/*
 * ResidualDialog calls onJunkIgnore from its ignore label and onJunkClean from OK.
 */
package com.jalrolix.cleaner.ui.dialog;

import com.jalrolix.cleaner.tree.TreeNode;

public interface JunkIgnoreListener {
  void onJunkIgnore(TreeNode node, int pos);
  
  void onJunkClean(TreeNode node, int pos);
}
