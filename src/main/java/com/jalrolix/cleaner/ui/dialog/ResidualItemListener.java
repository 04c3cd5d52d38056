/*
 * Callbacks to ignore or delete one residual item within an app group, given the group position.
 */
package com.jalrolix.cleaner.ui.dialog;

import com.jalrolix.cleaner.tree.AppGroupNode;
import com.jalrolix.cleaner.tree.ItemInfo;

public interface ResidualItemListener {
  void onResidualIgnore(AppGroupNode parent, ItemInfo itemInfo, int groupPos);
  
  void onResidualDelete(AppGroupNode parent, ItemInfo itemInfo, int groupPos);
}
