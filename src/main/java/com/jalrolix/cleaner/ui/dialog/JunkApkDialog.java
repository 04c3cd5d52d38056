/*
 * Detail dialog for one junk APK entry of a tree group. It shows the AppScanItem's label,
 * formatted size and path, and routes its three clickable views to CacheCleanListener. OK reports
 * the group with both indexes, the ignore text reports only the group and group index, and every
 * choice closes the dialog.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.TreeNode;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

public final class JunkApkDialog extends Dialog implements View.OnClickListener {
  public CacheCleanListener listener;
  private Context context;
  private TreeNode group;
  private int groupIndex;
  private int itemIndex;

  public JunkApkDialog(Context context, TreeNode group, int groupIndex, int itemIndex) {
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.group = group;
    this.groupIndex = groupIndex;
    this.itemIndex = itemIndex;
    this.context = context;
  }

  public final void onClick(View view) {
    switch (view.getId()) {
      case R.id.cancel_button:
        dismiss();
        break;
      case R.id.ok_button:
        // Passes groupIndex and itemIndex exactly as given to the constructor.
        if (listener != null) listener.onCleanRange(group, groupIndex, itemIndex);
        dismiss();
        break;
      case R.id.junk_ignore_text:
        // This path calls onClean with only group and groupIndex; the item index is not passed.
        if (listener != null) listener.onClean(group, groupIndex);
        dismiss();
        break;
    }
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The text views below go through Html.fromHtml, so markup in the name_tag, size_tag and
    // apk_detail_path formats is rendered. Each is filled from group.data, which must be an
    // AppScanItem.
    setContentView(R.layout.dialog_junk_apk);
    ((TextView) findViewById(R.id.name_text)).setText(Html.fromHtml(getContext()
        .getString(R.string.name_tag, ((AppScanItem) group.data).label)));
    ((TextView) findViewById(R.id.size_text)).setText(Html.fromHtml(getContext().getString(
        R.string.size_tag, FileSizeFormatter.formatSizeWithUnit(((AppScanItem) group.data).size))));
    ((TextView) findViewById(R.id.path_text)).setText(Html.fromHtml(getContext().getString(
        R.string.apk_detail_path, ((AppScanItem) group.data).path)));
    ((TextView) findViewById(R.id.junk_ignore_text)).setText(R.string.junk_apk_igonre_act);
    // The icon swap is wrapped in a catch, so a failure there only prints a stack trace. The click
    // listeners below are still attached.
    try {
      ((ImageView) findViewById(R.id.img_junk_ignore)).setImageResource(R.drawable.ic_plus);
    } catch (Exception e) {
      e.printStackTrace();
    }
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.ok_button).setOnClickListener(this);
    findViewById(R.id.junk_ignore_text).setOnClickListener(this);
  }
}
