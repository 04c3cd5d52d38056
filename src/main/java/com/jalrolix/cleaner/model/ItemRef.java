/*
 * Wraps a single public, mutable TreeNode reference passed to the constructor.
 */
package com.jalrolix.cleaner.model;

import com.jalrolix.cleaner.tree.TreeNode;

public final class ItemRef {

    public TreeNode itemRef;


    public ItemRef(TreeNode itemRef) {
        this.itemRef = itemRef;
    }
}
