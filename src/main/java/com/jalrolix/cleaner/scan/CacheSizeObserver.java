/*
 * Receives package storage statistics from the platform stats callback and copies cache sizes and
 * cache directories into a shared ScannedFile instead of returning them. Below API 23, a positive
 * internal cache size goes into lastModified, and the /data/data cache path goes into target. From
 * API 11, a positive external cache size goes into size, and the external Android/data cache path
 * goes into file. Before API 11, that directory is measured on disk instead. checked is set last,
 * outside the try, so it turns true even when reading the stats throws.
 */
package com.jalrolix.cleaner.scan;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;

import com.jalrolix.cleaner.model2.ScannedFile;
import com.jalrolix.cleaner.logging.Logger;

import java.io.File;

public final class CacheSizeObserver extends IPackageStatsObserver.Stub {

    /**
     * Supplied by the creator of the observer; the callback writes its results into this object.
     */
    private ScannedFile stats;

    public CacheSizeObserver(ScannedFile stats) {
        this.stats = stats;
    }

    @Override
    public final void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
        try {
            if (Build.VERSION.SDK_INT < 23 && packageStats.cacheSize > 0) {
                // lastModified here receives the internal cache byte count, not a timestamp.
                this.stats.lastModified = packageStats.cacheSize;
                this.stats.target = new File("/data/data/" + packageStats.packageName + "/" + "cache");
            }
            if (Build.VERSION.SDK_INT >= 11) {
                if (packageStats.externalCacheSize > 0) {
                    this.stats.size = packageStats.externalCacheSize;
                    this.stats.file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + packageStats.packageName + "/" + "cache");
                }
            } else {
                // Older platforms don't report the external cache size, so measure it directly
                File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + packageStats.packageName + "/" + "cache");
                if (dir.exists()) {
                    long size = StorageUtils.directorySize(dir);
                    this.stats.size = size;
                    this.stats.file = dir;
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        // Set after the try and catch, so a null packageStats or any other exception still marks
        // the entry as checked.
        this.stats.checked = true;
    }
}
