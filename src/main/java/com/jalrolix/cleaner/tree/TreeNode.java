/*
 * Base tree node: an expanded flag, a depth and an untyped data payload that subclasses cast.
 */
package com.jalrolix.cleaner.tree;

public class TreeNode {
	public boolean expanded = false;
	public Object data;
	public int depth = 0;
}
