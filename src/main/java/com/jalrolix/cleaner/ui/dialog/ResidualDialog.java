/*
 * Shows a residual-data item with its path, its size and the list of its child entries, and offers
 * three choices: clean, ignore or cancel. Clean and ignore report through JunkIgnoreListener's
 * onJunkClean and onJunkIgnore, each with the node and position from the constructor, and every
 * choice dismisses the dialog. The node must be a ContainerNode whose data is an AppScanItem and
 * whose children hold strings, since the code casts each of these.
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
import com.jalrolix.cleaner.tree.ContainerNode;
import com.jalrolix.cleaner.tree.TreeNode;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

import java.util.Iterator;

public final class ResidualDialog extends Dialog implements View.OnClickListener {
  /**
   * The item.
   */
  private ContainerNode item;
  
  /**
   * The position.
   */
  private int position;
  
  /**
   * The listener.
   */
  public JunkIgnoreListener listener;
  
  /**
   * The context.
   */
  private Context context;
  
  /**
   * Instantiates a new residual dialog.
   *
   * @param context  the context
   * @param item     the item
   * @param position the position
   */
  public ResidualDialog(Context context, TreeNode item, int position) {
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    // Casting here means a node of another type fails at construction with ClassCastException
    // rather than when the dialog is shown.
    this.item = (ContainerNode) item;
    this.position = position;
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
          listener.onJunkClean(item, position);
        }
        dismiss();
        break;
      case R.id.cancel_button:
        dismiss();
        break;
      case R.id.junk_ignore_text:
        // Ignore behaves like OK except for which callback fires; with no listener, both only
        // close the dialog.
        if (listener != null) {
          listener.onJunkIgnore(item, position);
        }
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
    setContentView(R.layout.dialog_junk_residual);
    
    
    ((TextView) findViewById(R.id.header_text)).setText(((AppScanItem) item.data).path);
    ((TextView) findViewById(R.id.content_text)).setText(
        Html.fromHtml(getContext().getString(R.string.residual_dialog_content, ((AppScanItem) item.data).path)));
    ((TextView) findViewById(R.id.size_text)).setText(Html.fromHtml(getContext()
                                                                        .getString(R.string.size_tag,
                                                                                   FileSizeFormatter.formatSizeWithUnit(((AppScanItem) item.data).size))));
    TextView pathText = (TextView) findViewById(R.id.path_text);
    StringBuilder pathBuilder = new StringBuilder();
    // Raw iterator: each child is cast to String, and each entry is followed by a newline.
    Iterator iterator = item.children.iterator();
    while (iterator.hasNext()) {
      pathBuilder.append((String) iterator.next() + "\n");
    }
    pathText.setText(pathBuilder);
    
    findViewById(R.id.ok_button).setOnClickListener(this);
    findViewById(R.id.cancel_button).setOnClickListener(this);
    findViewById(R.id.junk_ignore_text).setOnClickListener(this);
    
    // Any exception while setting the icon, e.g. a NullPointerException from a missing view, is
    // swallowed so the dialog still appears.
    try {
      ((ImageView) findViewById(R.id.img_junk_ignore)).setImageResource(R.drawable.ic_plus);
    } catch (Exception ignored) {
    }
  }
}
