/*
 * Holds one TreeNode reference in a public field set by the constructor.
 */
package com.jalrolix.cleaner.model;

import com.jalrolix.cleaner.tree.TreeNode;

public final class ItemRefHolder {

    public TreeNode itemRef;


    public ItemRefHolder(TreeNode itemRef) {
        this.itemRef = itemRef;
    }
}
