/*
 * A path with a name, an extension and a nesting level.
 */
package com.jalrolix.cleaner.pathinfo;

public final class PathLocation {
	public int level;
	public String path, name;
	private String extension;

	/**
	 * The name and extension stay null, and level starts at 1.
	 */
	public PathLocation(String path) {
		this.path = path;
		this.level = 1;
	}

	public PathLocation(String path, String name, String extension, int level) {
		this.path = path;
		this.name = name;
		this.extension = extension;
		this.level = level;
	}
}
