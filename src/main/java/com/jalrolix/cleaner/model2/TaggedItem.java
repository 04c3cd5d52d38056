package com.jalrolix.cleaner.model2;

/**
 * Row model that adds a tag string to BaseItem.
 */
public final class TaggedItem extends BaseItem {
	public String tag;

	/**
	 * The summary argument is stored in the inherited subtitle field.
	 */
	public TaggedItem(String title, String tag, String summary) {
		this.title = title;
		this.subtitle = summary;
		this.tag = tag;
	}
}
