package com.jalrolix.cleaner.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.ui.view.ButtonFlat;

/**
 * Wraps a caller-supplied view. That view must contain cancel_button and an ok_button of type
 * ButtonFlat.
 */
public final class CustomViewDialog extends Dialog {
  /**
   * The ok listener.
   */
  public View.OnClickListener okListener;
  
  /**
   * The cancel listener.
   */
  public View.OnClickListener cancelListener;
  
  /**
   * The content view.
   */
  View contentView;
  
  /**
   * The context.
   */
  private Context context;
  
  /**
   * The ok button.
   */
  ButtonFlat okButton;
  
  /**
   * The button text.
   */
  public String buttonText;
  
  /**
   * Instantiates a new custom view dialog.
   *
   * @param context     the context
   * @param contentView the content view
   */
  public CustomViewDialog(Context context, View contentView) {
    super(context, R.style.ProcessCleanDialog);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.contentView = contentView;
    this.context = context;
    buttonText = context.getString(R.string.clean);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The listeners and buttonText are read here, on first show, so set them before show().
    // Changing them afterwards has no effect.
    super.onCreate(savedInstanceState);
    setContentView(contentView);
    findViewById(R.id.cancel_button).setOnClickListener(cancelListener);
    setCanceledOnTouchOutside(false);
    // Back presses and outside touches cannot close this dialog, so the listeners must dismiss it
    // themselves.
    setCancelable(false);
    okButton = (ButtonFlat) findViewById(R.id.ok_button);
    okButton.setText(buttonText);
    okButton.setOnClickListener(okListener);
    okButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
  }
}
