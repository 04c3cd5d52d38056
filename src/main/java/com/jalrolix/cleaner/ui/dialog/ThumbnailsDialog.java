/*
 * Asks the user to confirm cleaning one scanned thumbnails item and reports the confirmation
 * through FileCleanListener, with the node and position given to the constructor. Unlike the
 * path-listing dialogs, it reads the size directly from the AppScanItem rather than summing files,
 * and it puts the item's sizeText into path_text. onClick dismisses on either button and calls
 * back only for OK.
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
import com.jalrolix.cleaner.utils.FileSizeFormatter;

public final class ThumbnailsDialog extends Dialog implements View.OnClickListener {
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
  public FileCleanListener listener;
  
  /**
   * The index.
   */
  private int index;
  
  /**
   * Instantiates a new thumbnails dialog.
   *
   * @param context  the context
   * @param item     the item
   * @param position the position
   * @param index    the index
   */
  public ThumbnailsDialog(Context context, TreeNode item, int position, int index) {
    // Clears the window background so the layout's own views form the dialog.
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.item = item;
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
          // Skipped when no listener is set; the dialog still closes.
          listener.onFileClean(item, position);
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
    setContentView(R.layout.dialog_junk_thumbnails);
    
    // The node's data must be an AppScanItem or this cast throws.
    final AppScanItem scanItem = (AppScanItem) item.data;
    
    ((TextView) findViewById(R.id.size_text)).setText(
        getContext().getString(R.string.size_content, FileSizeFormatter.formatSizeWithUnit(scanItem.size)));
    ((TextView) findViewById(R.id.path_text)).setText(scanItem.sizeText);
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.ok_button).setOnClickListener(this);
  }
}
