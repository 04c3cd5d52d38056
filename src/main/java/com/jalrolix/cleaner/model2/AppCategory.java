/*
 * Serializable named list of AppInfo entries.
 */
package com.jalrolix.cleaner.model2;

import java.io.Serializable;
import java.util.List;

public final class AppCategory implements Serializable, Comparable {
	public String name;
	public List<AppInfo> items;

	/**
	 * Every pair compares equal, so sorting never reorders categories.
	 */
	@Override
	public int compareTo(Object another) {
		return 0;
	}
}
