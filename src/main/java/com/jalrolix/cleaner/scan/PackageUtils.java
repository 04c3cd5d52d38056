/*
 * Groups static helpers for package lookup, clean notifications and a storage scan.
 * getPackageNameFromApk reads an archive's package name and returns it only if a package of that
 * name is also installed. scanFilesForCleaning walks a directory tree breadth-first. It checksums
 * each qualifying file and records the file in FileDatabase unless that checksum and path are
 * already stored. It obtains the JunkDatabase and FileDatabase instances before calling their
 * static methods.
 */
package com.jalrolix.cleaner.scan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jalrolix.cleaner.database.FileDatabase;
import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.model2.AppInfo;
import com.jalrolix.cleaner.model.CommandEvent;
import com.jalrolix.cleaner.logging.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PackageUtils {

    /**
     * Returns null when the APK cannot be parsed or its package is not installed; a
     * NameNotFoundException is printed and swallowed.
     */
    public static String getPackageNameFromApk(Context context, String apkPath) {
        PackageManager mPm = context.getPackageManager();
        PackageInfo packageInfo = mPm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        if (packageInfo == null) {
            return null;
        }
        try {
            if (mPm.getPackageInfo(packageInfo.packageName, PackageManager.GET_META_DATA) != null) {
                return packageInfo.packageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts CommandEvent codes 2, 3, 4 and then 1, in that order, through EventBus.getDefault().
     */
    public static void postCleanEvents() {
        EventBus.getDefault().post(new CommandEvent(2));
        EventBus.getDefault().post(new CommandEvent(3));
        EventBus.getDefault().post(new CommandEvent(4));
        EventBus.getDefault().post(new CommandEvent(1));
    }

    /**
     * Breadth-first: directories works as a FIFO queue, so parent /a with children /a/b and /a/c
     * scans /a, then /a/b, then /a/c, and only then their subdirectories.
     */
    public static List<AppInfo> scanFilesForCleaning(Context context, String parent) {

        ArrayList<AppInfo> files = new ArrayList<AppInfo>();
        // Both instances are obtained before the static JunkDatabase and FileDatabase calls below;
        // the returned references are not kept.
        JunkDatabase.getInstance(context);
        FileDatabase.getInstance(context);

        try {
            List<String> directories = new ArrayList<String>();
            directories.add(parent);
            while (directories.size() > 0) {

                final String directoryToScan = directories.get(0);
                directories.remove(0);
                File currentDirectory = new File(directoryToScan);

                File[] items = currentDirectory.listFiles();
                // listFiles gives null for unreadable paths and non-directories, and those entries
                // are skipped.
                if (items == null) continue;

                for (File item : items) {
                    // Errors on a single item are swallowed so one bad entry does not stop the
                    // rest of the scan.
                    try {
                        // Skips files of 10 bytes or fewer, whitelisted paths, and anything under
                        // the three excluded prefixes on external storage.
                        if (item.isFile() && item.length() > 10 && !item.getPath().startsWith(
                                                        Environment.getExternalStorageDirectory() + "/com." +
                                                        "visc.mobilesecurity.global") && !item.getPath().startsWith(Environment.getExternalStorageDirectory() +
                                                        "/Android/media") && !item.getPath().startsWith(Environment.getExternalStorageDirectory() +
                                                        "/Android/obb") && !JunkDatabase.isJunkWhitelisted(item.getPath())) {
                            // fileChecksum returns null on a read error, and that null is passed
                            // on to the lookup and insert as is.
                            String checksum = StorageUtils.fileChecksum(item.getPath());
                            // record the file only if it is not already known
                            if (!FileDatabase.isFileExists(checksum, item.getPath())) {
                                FileDatabase.insertFile(item.getPath(),
                                        item.getName(),
                                        item.length(),
                                        checksum,
                                        item.lastModified());
                            }
                        } else if ((!item.getName().equals(".") && !item.getName().equals("..")) && item.isDirectory() && !JunkDatabase.isJunkWhitelisted(
                                item.getPath()
                        )) {
                            // Whitelisted directories are never queued, so nothing below them is
                            // scanned.
                            directories.add(item.getPath());
                        }
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
            // Only errors raised outside the per-item try reach this log.
            Logger.error(e.getMessage());
        }
        return files;
    }
}
