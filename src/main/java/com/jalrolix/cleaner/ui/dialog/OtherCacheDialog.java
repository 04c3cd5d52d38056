/*
 * Shows one scanned item's name, total size and folder count, with a collapsible list of its
 * folder paths, and reports a confirmed delete through JunkDeleteListener. The constructor stores
 * the node, whose data must be an AppScanItem. onCreate builds the view with the path list
 * collapsed. onClick handles three views: OK (callback, then dismiss), cancel (dismiss), and the
 * expand label, which flips the path list's visibility and the arrow icon together.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.TreeNode;

import java.util.Iterator;

public final class OtherCacheDialog extends Dialog implements View.OnClickListener {
  /**
   * The item.
   */
  private TreeNode item;
  
  /**
   * The expanded.
   */
  private boolean expanded = false;
  
  /**
   * The position.
   */
  private int position;
  
  /**
   * The listener.
   */
  public JunkDeleteListener listener;
  
  /**
   * The index.
   */
  private int index;
  
  /**
   * The context.
   */
  private Context context;
  
  /**
   * The arrow image.
   */
  private ImageView arrowImage;
  
  /**
   * Instantiates a new other cache dialog.
   *
   * @param context  the context
   * @param item     the item
   * @param position the position
   * @param index    the index
   */
  public OtherCacheDialog(Context context, TreeNode item, int position, int index) {
    // Clears the default window background so only the layout's own views are drawn.
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.item = item;
    this.context = context;
    this.position = position;
    this.index = index;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ok_button:
        if (listener != null) {
          listener.onJunkDelete(item, position);
        }
        dismiss();
        break;
      case R.id.cancel_button:
        dismiss();
        break;
      case R.id.expand_label:
        // Shows or hides the path list from the current state, then flips the flag, so the arrow
        // points down while collapsed and up while expanded.
        if (expanded) {
          arrowImage.setImageResource(R.drawable.arrow_down);
          findViewById(R.id.path_layout).setVisibility(View.GONE);
        } else {
          arrowImage.setImageResource(R.drawable.arrow_up);
          findViewById(R.id.path_layout).setVisibility(View.VISIBLE);
        }
        expanded = !expanded;
        break;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_junk_other_cache);
    
    final AppScanItem scanItem = (AppScanItem) item.data;
    // Starts collapsed, matching the path list that is hidden below.
    expanded = false;
    ((TextView) findViewById(R.id.junk_cache_name)).setText(scanItem.path);
    ((TextView) findViewById(R.id.total_size_text)).setText(
        getContext().getString(R.string.size_content, Formatter.formatFileSize(getContext(), scanItem.size)));
    
    TextView operationText = (TextView) findViewById(R.id.operation_text);
    // Plural text is used only above one folder: 3 paths give contains_folders with 3, while 0 or
    // 1 use contains_one_folder with that count.
    if (scanItem.adPaths.size() > 1) {
      operationText.setText(getContext().getString(R.string.contains_folders, scanItem.adPaths.size()));
    } else {
      operationText.setText(getContext().getString(R.string.contains_one_folder, scanItem.adPaths.size()));
    }
    
    StringBuilder pathContent = new StringBuilder();
    Iterator<String> iterator = scanItem.adPaths.iterator();
    while (iterator.hasNext()) {
      pathContent.append(iterator.next() + "\n");
    }
    ((TextView) findViewById(R.id.path_text)).setText(pathContent);
    findViewById(R.id.path_layout).setVisibility(View.GONE);
    arrowImage = (ImageView) findViewById(R.id.expand_text);
    // With no paths there is nothing to expand, so the arrow is hidden and the label gets no click
    // listener, leaving the toggle in onClick unreachable.
    if (scanItem.adPaths.size() > 0) {
      arrowImage.setImageResource(R.drawable.arrow_down);
      findViewById(R.id.expand_label).setOnClickListener(this);
    } else {
      arrowImage.setVisibility(View.GONE);
    }
    ((ImageView) findViewById(R.id.img_operation)).setImageResource(R.drawable.ic_plus);
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.ok_button).setOnClickListener(this);
  }
}
