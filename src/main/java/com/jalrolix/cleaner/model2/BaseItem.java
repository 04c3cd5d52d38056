package com.jalrolix.cleaner.model2;

import android.graphics.drawable.Drawable;

/**
 * Base row model with a title, a subtitle and an icon.
 */
public class BaseItem {
	public String title;
	public String subtitle;
	public Drawable icon;
}
