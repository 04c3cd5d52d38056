/*
 * Runs a storage scan on its own thread, bracketed by START and FINISH events posted to the
 * default EventBus and by a RUNNING_DUPLICATE_FILE preference flag that is true while the scan
 * runs. For each storage root it adds whitelist entries for the Android/data and Android/obb
 * folders, then collects the files PackageUtils returns for that root.
 */
package com.jalrolix.cleaner.service;

import android.content.Context;

import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.model.IntHolder;
import com.jalrolix.cleaner.common.PreferenceHelper;
import com.jalrolix.cleaner.scan.PackageUtils;
import com.jalrolix.cleaner.scan.ScanState;
import com.jalrolix.cleaner.scan.StorageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DuplicateFileScanThread extends Thread {
  private Context context;

  public DuplicateFileScanThread(Context context) {
    this.context = context;
  }

  public final void run() {
    EventBus.getDefault().post(new IntHolder(ScanState.START));
    PreferenceHelper.putValue("RUNNING_DUPLICATE_FILE", true);

    // An exception from any root stops the loop early but is caught here. The flag is still
    // cleared and FINISH is still posted below.
    try {
      List<File> roots = StorageUtils.getStorageRoots(context);
      List duplicateFiles = new ArrayList<>();
      for (File root : roots) {
        JunkDatabase.getInstance(context);
        JunkDatabase.insertJunkWhitelist("Android data", root.getPath() + "/Android/data", false);
        JunkDatabase.insertJunkWhitelist("Android obb", root.getPath() + "/Android/obb", false);
        List files = PackageUtils.scanFilesForCleaning(context, root.getPath());
        duplicateFiles.addAll(files);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    PreferenceHelper.putValue("RUNNING_DUPLICATE_FILE", false);
    EventBus.getDefault().post(new IntHolder(ScanState.FINISH));
  }
}
