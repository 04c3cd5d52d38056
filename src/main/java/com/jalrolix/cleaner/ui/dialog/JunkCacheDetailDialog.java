/*
 * Detail dialog for one item inside an app group. It shows an app icon and the item's name and
 * formatted size, and reports delete or ignore through ResidualItemListener with the group, item
 * and position. The group's AppScanItem category decides the layout. Category 1 takes the icon's
 * package from the item's path and hides the path and ignore controls. Any other category takes it
 * from the group's package name and shows the item's package name as the path.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.tree.AppGroupNode;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.ItemInfo;
import com.jalrolix.cleaner.utils.FileSizeFormatter;
import com.jalrolix.cleaner.utils.PackageUtils;

public final class JunkCacheDetailDialog extends Dialog implements View.OnClickListener {
  public ResidualItemListener listener;
  private AppGroupNode group;
  private ItemInfo item;
  private int position;
  private Context context;

  public JunkCacheDetailDialog(Context context, AppGroupNode group, ItemInfo item, int position) {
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
        // OK maps to delete and the ignore text to ignore. Both pass the constructor's arguments
        // unchanged and close the dialog even without a listener.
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
    setContentView(R.layout.dialog_junk_cache_detail);
    ImageView icon = (ImageView) findViewById(R.id.junk_app_icon);
    String packageName;
    // For category 1, the icon lookup key is item.path rather than a package-name field.
    if (((AppScanItem) group.data).category == 1) {
      packageName = item.path;
    } else {
      packageName = ((AppScanItem) group.data).packageName;
    }
    Drawable appIcon = PackageUtils.getAppIcon(getContext(), packageName);
    if (appIcon != null) {
      icon.setImageDrawable(appIcon);
    } else {
      // When no icon is found, the view is cleared to transparent instead of showing a default app
      // icon.
      icon.setImageResource(android.R.color.transparent);
    }
    ((TextView) findViewById(R.id.header_text)).setText(item.name);
    ((TextView) findViewById(R.id.size_text)).setText(getContext().getString(
        R.string.size_content, FileSizeFormatter.formatSizeWithUnit(item.size)));
    TextView pathText = (TextView) findViewById(R.id.path_text);
    TextView ignoreText = (TextView) findViewById(R.id.junk_ignore_text);
    if (((AppScanItem) group.data).category == 1) {
      pathText.setVisibility(View.GONE);
      ignoreText.setVisibility(View.GONE);
      // Only visibility changes here. The ignore text still gets a click listener below but cannot
      // be tapped while gone.
      findViewById(R.id.img_junk_ignore).setVisibility(View.GONE);
    } else {
      pathText.setVisibility(View.VISIBLE);
      pathText.setText(getContext().getString(R.string.apk_detail_path, item.packageName));
      // A failure setting the ignore icon is dropped without any log.
      try {
        ((ImageView) findViewById(R.id.img_junk_ignore)).setImageResource(R.drawable.ic_plus);
      } catch (Exception e) {
      }
    }
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.ok_button).setOnClickListener(this);
    findViewById(R.id.junk_ignore_text).setOnClickListener(this);
  }
}
