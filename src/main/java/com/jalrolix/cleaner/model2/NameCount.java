/*
 * Serializable pair of a name and an integer count.
 */
package com.jalrolix.cleaner.model2;

import java.io.Serializable;

public final class NameCount implements Serializable {
	public String name;
	public int count;
}
