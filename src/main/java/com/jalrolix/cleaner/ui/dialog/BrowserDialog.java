/*
 * Shows the keyword list of a tree group's AppScanItem as plain text in a dialog. OK passes the
 * dialog's position and group back through ItemIndexListener before closing, and Cancel only
 * closes.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.TreeNode;

import java.util.List;

public final class BrowserDialog extends Dialog implements View.OnClickListener {
  public ItemIndexListener listener;
  TextView contentText;
  List<String> items;
  int position;
  TreeNode group;
  private Context context;
  /**
   * Caps how many keywords are shown. With 80 keywords, only the first 50 lines are built.
   */
  int maxLines = 50;

  public BrowserDialog(Context context, int position, TreeNode group) {
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.group = group;
    // The cast requires group.data to be an AppScanItem; otherwise the constructor throws
    // ClassCastException.
    this.items = ((AppScanItem) group.data).keywords;
    this.position = position;
    this.context = context;
  }

  public final void onClick(View view) {
    switch (view.getId()) {
      case R.id.cancel_button:
        dismiss();
        break;
      case R.id.ok_button:
        // The listener is optional. With none set, OK behaves like Cancel.
        if (listener != null) listener.onIndexAction(position, group);
        dismiss();
        break;
    }
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_browser);
    contentText = (TextView) findViewById(R.id.content_text);
    ((TextView) findViewById(R.id.header_text)).setText(R.string.browser_label);
    int count = items.size();
    if (count > maxLines) count = maxLines;
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < count; i++) {
      // Null entries are skipped but still count toward the cap, so 50 entries with 3 nulls give
      // 47 lines. Every line ends with a newline, including the last.
      if (items.get(i) != null) builder.append(items.get(i) + "\n");
    }
    contentText.setText(builder);
    findViewById(R.id.ok_button).setBackgroundColor(context.getResources()
        .getColor(R.color.colorPrimary));
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.ok_button).setOnClickListener(this);
  }
}
