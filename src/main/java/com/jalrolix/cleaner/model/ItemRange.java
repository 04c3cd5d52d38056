/*
 * Pairs a TreeNode reference with start and end ints, all public and mutable after construction.
 */
package com.jalrolix.cleaner.model;

import com.jalrolix.cleaner.tree.TreeNode;

public final class ItemRange {

    public TreeNode itemRef;
    public int start;
    public int end;


    public ItemRange(TreeNode itemRef, int start, int end) {
        this.itemRef = itemRef;
        this.start = start;
        this.end = end;
    }
}
