/*
 * Reacts to package broadcasts: additions and installs are only logged, while a removal that is
 * not part of an update starts a background lookup of the package's residual record in
 * JunkDatabase. When a record exists and its path is still on disk, it sets the
 * show_package_remove preference and opens PackageRemoveDialog with the name, path, formatted
 * directory size and message resource. Any exception in onReceive is logged and swallowed.
 */
package com.jalrolix.cleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bitel.escudo.cleaner.R;
import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.logging.Logger;
import com.jalrolix.cleaner.model2.BaseItem;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.scan.StorageUtils;
import com.jalrolix.cleaner.ui.dialog.PackageRemoveDialog;
import com.jalrolix.cleaner.utils.FileSizeFormatter;

import java.io.File;

public class PackageReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            // Package broadcasts carry a data URI of the form package:<name>; substring(8) drops
            // the eight-character scheme prefix.
            final String packageName = intent.getData().toString().substring(8);

            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                Logger.debug("xxxxxx", "Added: " + packageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // An update sends this too, with EXTRA_REPLACING set: the app is still installed.
                Logger.debug("xxxxxx", "Remove: " + packageName);

                // onReceive runs on the main thread, so the database lookup and directory size
                // computation run on a worker thread; exceptions there are outside the surrounding
                // try.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Its return value is ignored; the call with this context comes before the
                        // static getResidual lookup.
                        JunkDatabase.getInstance(context);
                        BaseItem baseItem = JunkDatabase.getResidual(packageName);
                        if (baseItem != null) {
                            File file = new File(baseItem.subtitle);
                            if (file.exists()) {
                                Intent i = new Intent(context, PackageRemoveDialog.class);
                                // Needed because the activity is started from a receiver context
                                // rather than an Activity.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                String title = baseItem.title != null ? baseItem.title : packageName;
                                i.putExtra("name", title);
                                i.putExtra("path", file.getPath());
                                i.putExtra("size", FileSizeFormatter.formatSize(StorageUtils.directorySize(file)));
                                // The message travels as an int resource id, not resolved text.
                                i.putExtra("content", R.string.package_remove);
                                PreferenceHelper.putValueIn("show_package_remove", true, context);
                                context.startActivity(i);
                            }
                        }
                    }
                }).start();
            } else if (action.equals(Intent.ACTION_PACKAGE_INSTALL)) {
                Logger.debug("xxxxxx", "Install: " + packageName);
            }
        } catch (Exception e) {
            Logger.debug("xxxxxx", e.getMessage());
        }
    }


}
