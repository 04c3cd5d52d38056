/*
 * Mutable record of the sizes, counts and flags gathered for one scanned path or package. clone
 * gives a field-by-field copy, so any extras map is shared between the original and the copy.
 */
package com.jalrolix.cleaner.model2;

import java.util.Map;

public final class FileStats implements Cloneable {
	public String path;
	public String title = "";
	public boolean checked = false;
	boolean loaded = false;
	boolean scanning = false;
	public boolean hasCache = false;
	public boolean isSystem = false;
	public String packageName = null;
	public int versionCode = 0;
	public Map extras = null;
	public int flags = 0;
	String versionName = "0";
	String lastVersion = "0";
	String installedVersion = "0";
	long firstInstallTime = 0;
	long lastUpdateTime = 0;
	boolean enabled = false;
	int state = 0;
	long dataSize = 0;
	long cacheSize = 0;
	long codeSize = 0;
	boolean selectedFlag = false;
	public String label = "";
	boolean ignored = false;
	boolean deleting = false;
	boolean dirty = false;
	boolean pending = false;

	public long totalSize = 0;
	public long junkSize = 0;
	public long apkSize = 0;
	public long residualSize = 0;
	public long adsSize = 0;
	public long logSize = 0;
	public long tempSize = 0;
	public long thumbSize = 0;
	public long emptyDirSize = 0;
	public int fileCount = 0;
	public boolean hasIcon = false;
	public String description = "";
	public int type = 0;

	/**
	 * super.clone is Object.clone, which copies every field shallowly: strings and the extras map
	 * are shared, not duplicated. If it throws CloneNotSupportedException, the trace is printed
	 * and null is returned, so callers of clone would receive null.
	 */
	private FileStats copyState() {
		FileStats result;
		try {
			result = (FileStats) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	public Object clone() {
		return copyState();
	}
}
