/*
 * Confirmation dialog for a tree group's clipboard entry. It shows a text and, on OK, reports the
 * position and group through ItemConfirmListener when enabled, then closes in either case.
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
import com.jalrolix.cleaner.model2.FileStats;

public final class ClipboardDialog extends Dialog implements View.OnClickListener {
  public ItemConfirmListener listener;
  private Context context;
  private int position;
  private TreeNode group;
  private FileStats clipboardGroup;
  private boolean enabled = false;

  public ClipboardDialog(Context context, int position, TreeNode group) {
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.position = position;
    this.group = group;
    this.context = context;
    // Setting enabled here turns on the OK callback. It also makes onCreate read the summary from
    // group.data, which must then be an AppScanItem.
    enabled = true;
  }

  public final void onClick(View view) {
    switch (view.getId()) {
      case R.id.cancel_button:
        dismiss();
        break;
      case R.id.ok_button:
        // The callback needs both a listener and the enabled flag; dismiss runs regardless.
        if (listener != null && enabled) listener.onItemConfirm(position, group);
        dismiss();
        break;
    }
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_clipboard);
    TextView contentText = (TextView) findViewById(R.id.content_text);
    ((TextView) findViewById(R.id.header_text)).setText(R.string.clipboard);
    contentText.setText(enabled ? ((AppScanItem) group.data).summary : clipboardGroup.description);
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.ok_button).setOnClickListener(this);
  }
}
