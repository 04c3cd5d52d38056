/*
 * Mutable record of one installed app as listed for cleanup.
 */
package com.jalrolix.cleaner.model2;

import android.graphics.drawable.Drawable;

public final class AppInfo {
	public String packageName;
	public String label;
	public String path;
	public String sourceDir;
	public String dataDir;
	public String versionName;
	public boolean isSystem;
	public boolean isChecked;
	public long size;
	public Drawable icon;
	public long lastUsed;
	public int type;

	/**
	 * Only these six fields are set here. sourceDir, versionName, icon, isSystem, isChecked and
	 * type keep their defaults until a caller assigns them.
	 */
	public AppInfo(String label, String packageName, long size, String path, String dataDir, long lastUsed) {
		super();
		this.label = label;
		this.packageName = packageName;
		this.size = size;
		this.path = path;
		this.dataDir = dataDir;
		this.lastUsed = lastUsed;
	}
}
