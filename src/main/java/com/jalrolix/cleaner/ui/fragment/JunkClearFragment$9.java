package com.jalrolix.cleaner.ui.fragment;

import android.view.ViewTreeObserver;

import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.TreeNode;

/**
 * Acts on the first node of the clean list after a layout pass, then removes itself.
 */
final class JunkClearFragment$9 implements ViewTreeObserver.OnGlobalLayoutListener {
    JunkClearFragment$9(JunkClearFragment fragment) {
        this.fragment = fragment;
    }

    final JunkClearFragment fragment;

    @Override
    public final void onGlobalLayout() {
        TreeNode item = fragment.cleanListAdapter.getNode(0);
        // An empty list shows a total of 0.
        if (item == null) {
            Logger.debug("xxxxxx", "if (item == null)");
            fragment.updateTotalText(0L);
        } else if (((AppScanItem) item.data).type == 4) {
            JunkClearFragment.cleanSelectedItems(fragment);
        } else {
            JunkClearFragment.postCleanEvents(fragment.cleanListAdapter.getNode(0));
        }

        // Removed after the first call, so later layout passes do not repeat the clean.
        fragment.cleanAnimListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
