/*
 * Serializable pair of a name and an on/off flag.
 */
package com.jalrolix.cleaner.model2;

import java.io.Serializable;

public final class NamedFlag implements Serializable {
	public String name;
	public boolean enabled;

	public NamedFlag(String name, boolean enabled) {
		super();
		this.name = name;
		this.enabled = enabled;
	}
}
