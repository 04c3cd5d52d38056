/*
 * Abstract base that marks its subclasses as AdapterView item-click listeners, with no behaviour
 * of its own.
 */
package com.jalrolix.cleaner.adapter;

import android.widget.AdapterView;

public abstract class ClickListenerBase implements AdapterView.OnItemClickListener {
}
