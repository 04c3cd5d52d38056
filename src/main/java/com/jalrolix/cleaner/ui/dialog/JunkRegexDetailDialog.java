/*
 * Detail dialog for one item, laid out around its package name. The icon, app label line and path
 * line all come from item.packageName, while the header and size come from the item itself. OK
 * reports a delete and the ignore text reports an ignore through ResidualItemListener, passing the
 * group, item and position given at construction; each choice closes the dialog.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.tree.AppGroupNode;
import com.jalrolix.cleaner.tree.ItemInfo;
import com.jalrolix.cleaner.utils.FileSizeFormatter;
import com.jalrolix.cleaner.utils.PackageUtils;

public final class JunkRegexDetailDialog extends Dialog implements View.OnClickListener {
  public ResidualItemListener listener;
  private AppGroupNode group;
  private ItemInfo item;
  private int position;
  private Context context;

  public JunkRegexDetailDialog(Context context, AppGroupNode group, ItemInfo item, int position) {
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.group = group;
    this.item = item;
    this.position = position;
    this.context = context;
  }

  public final void onClick(View view) {
    switch (view.getId()) {
      case R.id.cancel_button:
        dismiss();
        break;
      case R.id.ok_button:
        if (listener != null) listener.onResidualDelete(group, item, position);
        dismiss();
        break;
      case R.id.junk_ignore_text:
        if (listener != null) listener.onResidualIgnore(group, item, position);
        dismiss();
        break;
    }
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_junk_cache_regex_detail);
    ImageView icon = (ImageView) findViewById(R.id.junk_app_icon);
    Drawable appIcon = PackageUtils.getAppIcon(getContext(), item.packageName);
    if (appIcon != null) {
      icon.setImageDrawable(appIcon);
    } else {
      // With no icon returned, the system default app icon is shown instead.
      icon.setImageResource(android.R.drawable.sym_def_app_icon);
    }
    ((TextView) findViewById(R.id.header_text)).setText(item.name);
    ((TextView) findViewById(R.id.size_text)).setText(Html.fromHtml(getContext().getString(
        R.string.size_tag, FileSizeFormatter.formatSizeWithUnit(item.size))));
    ((TextView) findViewById(R.id.name_text)).setText(Html.fromHtml(
        getContext().getString(R.string.app_tag, PackageUtils.getAppLabel(getContext(), item.packageName))));
    // The path line is always made visible and shows the package name through the package_tag
    // format. Like the size and app lines above, it uses Html.fromHtml so markup in the format is
    // rendered.
    TextView pathText = (TextView) findViewById(R.id.path_text);
    pathText.setVisibility(View.VISIBLE);
    pathText.setText(Html.fromHtml(getContext().getString(R.string.package_tag, item.packageName)));
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.ok_button).setOnClickListener(this);
    findViewById(R.id.junk_ignore_text).setOnClickListener(this);
    // The click listeners are attached before this point. A failure setting the ignore icon is
    // dropped silently and leaves the buttons working.
    try {
      ((ImageView) findViewById(R.id.img_junk_ignore)).setImageResource(R.drawable.ic_plus);
    } catch (Exception e) {
    }
  }
}
