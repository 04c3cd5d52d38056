/*
 * Photo entry with its path, selection state, score, thumbnail and dimensions, ordered by
 * timestamp.
 */
package com.jalrolix.cleaner.model2;

import android.graphics.Bitmap;

public final class PhotoItem implements Comparable<PhotoItem> {
	public String path;
	public String name;
	public boolean selected, hidden;
	public int index;
	public long startOffset = 0, endOffset = -1;
	public double score;
	public long timestamp;
	public Bitmap thumbnail;
	public int[] dimensions;

	/**
	 * Ascending by timestamp. Timestamps 5 and 9 give -1, 9 and 5 give 1, and equal timestamps
	 * give 0.
	 */
	@Override
	public int compareTo(PhotoItem another) {
		if (this.timestamp - another.timestamp > 0) {
			return 1;
		} else {
			return this.timestamp == another.timestamp ? 0 : -1;
		}
	}
}
