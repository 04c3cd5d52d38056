/*
 * Holds one reference to a root AppGroupNode.
 */
package com.jalrolix.cleaner.pathinfo;

import com.jalrolix.cleaner.tree.AppGroupNode;

public final class NodeHolder {
	public AppGroupNode root;
}
