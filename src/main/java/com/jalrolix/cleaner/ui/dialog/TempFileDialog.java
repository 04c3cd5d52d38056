/*
 * Asks the user to confirm cleaning one scanned item's temporary files, showing their paths,
 * summed size and count, and reports the confirmation through FolderCleanListener. It is built
 * from a tree node whose data must be an AppScanItem. It inflates dialog_junk_empty_folder, so
 * that layout must contain every view id looked up here. onCreate fills the views once; onClick
 * dismisses on either button and notifies the listener only for OK, passing the node and position
 * given to the constructor.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.tree.AppScanItem;
import com.jalrolix.cleaner.tree.TreeNode;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

import java.io.File;

public final class TempFileDialog extends Dialog implements View.OnClickListener {
  /**
   * The item.
   */
  private TreeNode item;
  
  /**
   * The position.
   */
  private int position;
  
  /**
   * The listener.
   */
  public FolderCleanListener listener;
  
  /**
   * The index.
   */
  private int index;
  
  /**
   * The context.
   */
  private Context context;
  
  /**
   * Instantiates a new temp file dialog.
   *
   * @param context  the context
   * @param item     the item
   * @param position the position
   * @param index    the index
   */
  public TempFileDialog(Context context, TreeNode item, int position, int index) {
    // The transparent window background leaves only the layout's views visible.
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.item = item;
    this.position = position;
    this.index = index;
    this.context = context;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.ok_button:
        // If no listener has been set by the time OK is clicked, the dialog simply closes.
        if (listener != null) {
          listener.onFolderClean(item, position);
        }
        dismiss();
        break;
      case R.id.cancel_button:
        dismiss();
        break;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_junk_empty_folder);
    
    final AppScanItem scanItem = (AppScanItem) item.data;
    TextView sizeText = (TextView) findViewById(R.id.size_text);
    StringBuilder paths = new StringBuilder();
    long size = 0;
    for (String path : scanItem.junkPaths) {
      // Missing paths report length 0, so they count in the file total but not in the byte size;
      // e.g. three paths with one missing still show 3 files.
      size += new File(path).length();
      paths.append(path + "\n");
    }
    sizeText.setText(Html.fromHtml(getContext()
                                       .getString(R.string.size_tag, FileSizeFormatter.formatSizeWithUnit(size))));
    ((TextView) findViewById(R.id.path_text)).setText(paths);
    ((TextView) findViewById(R.id.contain_text)).setText(Html.fromHtml(context.getString(R.string.contains_tag,
                                                                                        getContext().getString(R.string.files_contains,
                                                                                                               scanItem.junkPaths.size()))));
    ((TextView) findViewById(R.id.name_text)).setText(Html
                                                          .fromHtml(getContext()
                                                                        .getString(R.string.name_tag, getContext().getString(R.string.temp_file))));
    ((TextView) findViewById(R.id.header_text)).setText(scanItem.path);
    // Listeners are attached after setContentView, since findViewById finds views only in the
    // layout that has been set.
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.ok_button).setOnClickListener(this);
  }
}
