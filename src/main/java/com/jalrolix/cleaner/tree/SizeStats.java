/*
 * Running totals kept as the data of a SizeAwareGroup.
 */
package com.jalrolix.cleaner.tree;

public final class SizeStats {
	public int count;
	public long totalSize;
	public long size;
}
