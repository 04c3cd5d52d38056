/*
 * Activity shown as a dialog that offers to delete a file or folder. The name, path and size
 * arrive as intent extras, along with the string resource id that formats the message. If the
 * show_package_remove preference is false, it opens MainActivity instead and closes. Confirming
 * deletes the path on a background thread, which posts RemoveStateEvent 1 before the delete and 2
 * after. The main-thread handler shows a progress dialog for 1 and closes the activity for 2.
 */
package com.jalrolix.cleaner.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.scan.StorageUtils;
import com.jalrolix.cleaner.ui.fragment.MainActivity;
import com.jalrolix.cleaner.ui.view.ButtonFlat;

import de.greenrobot.event.EventBus;

public class PackageRemoveDialog extends AppCompatActivity {
  RecycleDialog progressDialog;
  TextView headerText;
  TextView contentText;
  ButtonFlat okButton;
  ButtonFlat cancelButton;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.package_remove_dialog);
    // Registration happens before the preference check, so onDestroy also unregisters on the
    // early-exit path.
    EventBus.getDefault().register(this);
    boolean isShow = PreferenceHelper.getValue("show_package_remove", true, this);
    if (!isShow) {
      Intent dialogIntent = new Intent(this, MainActivity.class);
      dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(dialogIntent);
      finish();
      return;
    }
    final Intent intent = getIntent();
    headerText = (TextView) findViewById(R.id.header_text);
    contentText = (TextView) findViewById(R.id.content_text);
    okButton = (ButtonFlat) findViewById(R.id.ok_button);
    cancelButton = (ButtonFlat) findViewById(R.id.cancel_button);
    String name = intent.getStringExtra("name");
    final String path = intent.getStringExtra("path");
    String size = intent.getStringExtra("size");
    int resource = intent.getIntExtra("content", 0);
    // The content resource must be a format that takes name, then size. The extra defaults to 0
    // when absent.
    contentText.setText(Html.fromHtml(getString(resource, name, size)));
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        // Disabling the button stops repeated taps from starting more delete threads.
        view.setEnabled(false);
        Thread thread = new Thread(new Runnable() {
          @Override public final void run() {
            EventBus.getDefault().post(new RemoveStateEvent(1));
            StorageUtils.forceDelete(path);
            EventBus.getDefault().post(new RemoveStateEvent(2));
          }
        });
        thread.start();
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View view) {
        finish();
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
  }

  /**
   * EventBus delivers this on the main thread, so the dialog is shown and dismissed on the UI
   * thread even though the events come from the delete thread. Any state other than 1 closes the
   * activity.
   */
  public void onEventMainThread(RemoveStateEvent event) {
    if (event.state == 1) {
      progressDialog = new RecycleDialog(this, 1);
      progressDialog.setCancelable(false);
      progressDialog.show();
    } else {
      // Dismisses only when the dialog exists, is showing, and the activity is not finishing;
      // finish runs in every case.
      if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
        progressDialog.dismiss();
      }
      finish();
    }
  }

  final class RemoveStateEvent {
    int state;

    RemoveStateEvent(int state) {
      this.state = state;
    }
  }
}
