/*
 * Serializable named group holding an untyped list of entries.
 */
package com.jalrolix.cleaner.model2;

import java.io.Serializable;
import java.util.List;

public final class ScanGroup implements Serializable {
	public String name;
	public List entries;
	private boolean expanded = false;
}
