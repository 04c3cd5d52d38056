/*
 * Confirmation dialog for a list of selected files. It shows how many there are and their combined
 * formatted size, with a checkbox preset to checked. OK calls OnConfirmListener.confirm when a
 * listener is set, and both buttons close the dialog.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.model2.AppInfo;
import com.jalrolix.cleaner.ui.view.ButtonFlat;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

import java.util.List;

public final class SelectedPictureDialog extends Dialog implements View.OnClickListener {
  ButtonFlat okButton;
  public OnConfirmListener listener;

  private Context context;
  private List<AppInfo> photos;
  private CheckBox checkBox;

  public SelectedPictureDialog(Context context, List<AppInfo> photos) {
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.photos = photos;
    this.context = context;
  }

  public final void onClick(View view) {
    switch (view.getId()) {
      case R.id.cancel_button:
        dismiss();
        break;
      case R.id.ok_button:
        if (listener != null) {
          checkBox.isChecked();
          listener.confirm();
        }
        dismiss();
        break;
    }
  }

  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pic_dialog);
    checkBox = (CheckBox) findViewById(R.id.check);
    findViewById(R.id.cancel_button).setOnClickListener(this);
    okButton = (ButtonFlat) findViewById(R.id.ok_button);
    okButton.setOnClickListener(this);
    okButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
    // The checkbox starts checked, and its background is set directly to the checked drawable.
    checkBox.setChecked(true);
    checkBox.setBackgroundDrawable(
        context.getResources().getDrawable(R.drawable.ic_checkbox_checked));
    // Sizes are summed into a long before formatting. For example, files of 1,000, 2,000 and 500
    // bytes give 3,500.
    long totalSize = 0;
    for (AppInfo info : photos) {
      totalSize += info.size;
    }
    ((TextView) findViewById(R.id.pic_number)).setText(
        context.getString(R.string.selected_picture)
            + " "
            + photos.size()
            + " "
            + context.getString(R.string.file_selected));
    ((TextView) findViewById(R.id.pic_size)).setText(
        context.getString(R.string.similar_one_group_size)
            + " "
            + FileSizeFormatter.formatSizeWithUnit(totalSize));
  }

  /**
   * Callback for the OK button. It carries no data, so the caller must keep its own reference to
   * the selection.
   */
  public interface OnConfirmListener {
    void confirm();
  }
}
