/*
 * Scan result for one app or path: its sizes, labels, path sets and child ItemInfo list. It serves
 * as the data of tree nodes inside SizeAwareGroup.
 */
package com.jalrolix.cleaner.tree;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.jalrolix.cleaner.model2.FileStats;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class AppScanItem {
	public int type;
	public Bitmap iconBitmap;
	public long size;
	public String packageName;
	public String label;
	public int level = 1;
	public int category = 0;
	public String path;
	public boolean checked;
	public int count;
	public String displayName = "";
	public String sizeText;
	public boolean isSelected = false;
	public String summary = "";
	public List items = null;
	public boolean isSystem = false;
	public boolean isHidden = false;

	public boolean expanded;
	public int status;
	/**
	 * cachePaths is the set that SizeAwareGroup merges when a category-4 node with a null
	 * packageName repeats a path.
	 */
	public Set<String> cachePaths;
	public Set<String> junkPaths;
	public Set<String> apkPaths;
	public Set<String> adPaths;
	public List<String> keywords;
	public List<FileStats> fileStats;
	public Drawable icon;

	/**
	 * The size formatted with a unit when the item is built. It is not updated if size later
	 * changes.
	 */
	private String cacheKey;

	/**
	 * Parameters map by position: icon goes to iconBitmap, title to path and pathOrPackage to
	 * sizeText. bitmap is used only for the first child.
	 */
	public AppScanItem(int type, Bitmap icon, long size, String packageName, String label, String title, String pathOrPackage, Bitmap bitmap) {
		// Each new item starts expanded, unchecked, with status 2 and count 0. Its items list
		// always holds exactly one child, which is built from the same size and label.
		this.type = type;
		this.iconBitmap = icon;
		this.size = size;
		this.cacheKey = FileSizeFormatter.formatSizeWithUnit(size);
		this.packageName = packageName;
		this.status = 2;
		this.expanded = true;
		this.label = label;
		this.path = title;
		this.checked = false;
		this.count = 0;
		this.sizeText = pathOrPackage;
		this.items = new ArrayList();
		ItemInfo firstItem = new ItemInfo();
		firstItem.icon = bitmap;
		firstItem.selectable = true;
		firstItem.size = size;
		firstItem.name = label;
		// The child's packageName is taken from sizeText, which is the pathOrPackage argument, not
		// from the packageName argument.
		firstItem.packageName = this.sizeText;
		this.items.add(firstItem);
	}
}
