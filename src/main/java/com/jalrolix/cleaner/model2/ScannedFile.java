/*
 * A file found by a scan, with its size, modification time and checked flag.
 */
package com.jalrolix.cleaner.model2;

import java.io.File;

public final class ScannedFile {
	public long lastModified;
	public long size;
	public File target;
	public boolean checked = false;
	public File file;
	public String name;

	public ScannedFile(String name) {
		this.name = name;
	}
}
