/*
 * Turns an absolute path into one relative to the external storage root or, failing that, the data
 * directory root. The path comes back unchanged when neither root is its prefix.
 */
package com.jalrolix.cleaner.utils;

import android.os.Environment;

public final class StoragePathUtils {

    public static String stripStorageRoot(String path) {
        String externalRoot = Environment.getExternalStorageDirectory().getPath();
        String dataRoot = Environment.getDataDirectory().getPath();
        String result = path;
        try {
            // With an external root of /storage/emulated/0, the path /storage/emulated/0/DCIM
            // yields /DCIM. A null path throws inside the try and comes back as null.
            if (path.indexOf(externalRoot) == 0) {
                result = path.substring(externalRoot.length());
            } else {
                result = path;
                if (path.indexOf(dataRoot) == 0) {
                    result = path.substring(dataRoot.length());
                }
            }
        } catch (Exception e) {
            result = path;
            e.printStackTrace();
        }
        return result;
    }
}
