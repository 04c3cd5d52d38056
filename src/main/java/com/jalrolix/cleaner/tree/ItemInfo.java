/*
 * A leaf entry under an AppGroupNode: one app or file with its size, icon, check state and an
 * optional list of paths.
 */
package com.jalrolix.cleaner.tree;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public final class ItemInfo {
	public String packageName;
	public String label = "";
	public String name;
	public String path;
	public Bitmap icon;
	public Drawable drawable;
	public long size;
	public boolean isApk;
	public boolean checked = false;
	public boolean selectable;

	/**
	 * Stays null until initPaths is called. SizeAwareGroup only fills it for checked entries.
	 */
	public List<String> paths = null;

	/**
	 * Replaces any existing list with a new empty one.
	 */
	public final void initPaths() {
		this.paths = new ArrayList();
	}
}
