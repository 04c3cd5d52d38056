/*
 * Shows a message-only dialog over a rectangle window background, choosing its text from the
 * message type passed to the constructor. It has no buttons or listeners, so the caller must
 * dismiss it.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;

public final class RecycleDialog extends Dialog {
  /**
   * The message type.
   */
  int messageType;
  
  /**
   * Instantiates a new recycle dialog.
   *
   * @param context     the context
   * @param messageType the message type
   */
  public RecycleDialog(Context context, int messageType) {
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(R.drawable.bg_blue_rectangle);
    this.messageType = messageType;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_recycle);
    TextView messageText = (TextView) findViewById(R.id.message_text);
    // Type 1 shows deleting_file and type 2 shows deleting_photo; any other value keeps the
    // layout's own text.
    switch (messageType) {
      case 1:
        messageText.setText(R.string.deleting_file);
        break;
      case 2:
        messageText.setText(R.string.deleting_photo);
        break;
      default:
        break;
    }
  }
}
