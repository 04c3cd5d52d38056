/*
 * Pairs a TreeNode reference with a start and an end int, all set once by the constructor; only
 * end is private.
 */
package com.jalrolix.cleaner.model;

import com.jalrolix.cleaner.tree.TreeNode;

public final class GuardedItemRange {

    public TreeNode itemRef;
    public int start;
    private int end;


    public GuardedItemRange(TreeNode itemRef, int start, int end) {
        this.itemRef = itemRef;
        this.start = start;
        this.end = end;
    }
}
