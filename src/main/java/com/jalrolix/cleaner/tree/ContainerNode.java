/*
 * Tree node with an untyped child list. SizeAwareGroup uses it to store the sizeText strings
 * already merged into a type-5 node.
 */
package com.jalrolix.cleaner.tree;

import java.util.ArrayList;
import java.util.List;

public final class ContainerNode extends TreeNode {
	public List children = new ArrayList();
}
