/*
 * Asks the user to confirm an operation on one scanned item's log files, listing each junk path
 * with the total size and count, and reports the confirmation through JunkOperationListener. The
 * node given to the constructor must carry an AppScanItem. The public listener is read only when
 * OK is clicked, so it may be set after construction. onCreate populates the layout once and
 * routes both buttons to onClick, which dismisses on either button and calls back only for OK.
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

public final class LogFilesDialog extends Dialog implements View.OnClickListener {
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
  public JunkOperationListener listener;
  
  /**
   * The index.
   */
  private int index;
  
  /**
   * The context.
   */
  private Context context;
  
  /**
   * Instantiates a new log files dialog.
   *
   * @param context  the context
   * @param item     the item
   * @param position the position
   * @param index    the index
   */
  public LogFilesDialog(Context context, TreeNode item, int position, int index) {
    // Clears the default window background so the layout's own views form the visible dialog.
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
        if (listener != null) {
          // Receives the node and position stored by the constructor; a null listener means OK
          // just closes.
          listener.onJunkOperation(item, position);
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
    setContentView(R.layout.dialog_junk_log_files);
    
    final AppScanItem scanItem = (AppScanItem) item.data;
    TextView sizeText = (TextView) findViewById(R.id.size_text);
    StringBuilder paths = new StringBuilder();
    long size = 0;
    for (String path : scanItem.junkPaths) {
      // A path that does not exist has length 0 and so adds nothing to the summed size.
      size += new File(path).length();
      // Every path, including the last, is followed by a newline, giving one path per line in
      // path_text.
      paths.append(path + "\n");
    }
    sizeText.setText(Html.fromHtml(getContext()
                                       .getString(R.string.size_tag, FileSizeFormatter.formatSizeWithUnit(size))));
    ((TextView) findViewById(R.id.path_text)).setText(paths.toString());
    ((TextView) findViewById(R.id.contain_text)).setText(
        Html.fromHtml(getContext().getString(R.string.contains_tag,
                                             getContext().getString(R.string.files_contains, scanItem.junkPaths.size()))));
    ((TextView) findViewById(R.id.name_text)).setText(
        Html.fromHtml(getContext().getString(R.string.name_tag, getContext().getString(R.string.log_file))));
    ((TextView) findViewById(R.id.header_text)).setText(scanItem.path);
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.ok_button).setOnClickListener(this);
  }
}
