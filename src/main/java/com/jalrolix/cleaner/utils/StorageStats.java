/*
 * Gathers storage totals through StatFs. refresh resets the four public sizes and adds the data
 * partition. On API 11 and above it then adds each entry from AppEntryLister other than the data
 * and primary external paths. Last, it adds the primary external storage when that is mounted and
 * scales usedSize down slightly. The public fields hold the results of the last refresh call.
 */
package com.jalrolix.cleaner.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for gathering storage statistics.
 */
public final class StorageStats {
    /**
     * Total disk size.
     */
    public long totalSize = 0;

    /**
     * Memory for data partition.
     */
    public long dataTotal = 0;

    /**
     * Used data in data partition.
     */
    public long dataUsed = 0;

    /**
     * Used data in entire disk.
     */
    public long usedSize = 0;

    long mediaTotal = 0;

    long mediaUsed = 0;

    long pictureTotal = 0;

    long pictureUsed = 0;

    long apkTotal = 0;

    long apkUsed = 0;

    long cacheTotal = 0;

    long cacheUsed = 0;

    List apps;

    PackageManager pm;

    List pendingApps;

    Drawable transparentIcon;

    Context context;

    public StorageStats(Context context) {
        this.apps = new ArrayList();
        this.pendingApps = new ArrayList();
        this.context = context;
        this.pm = context.getPackageManager();
        this.transparentIcon = context.getResources().getDrawable(android.R.color.transparent);
    }

    /**
     * The block count is widened to long before multiplying so large volumes don't overflow int:
     * 4,000,000 blocks of 4,096 bytes give 16,384,000,000. A path StatFs can't read counts as 0.
     */
    private static long totalBytes(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return (long) statFs.getBlockCount() * statFs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Free blocks here include those reserved for the system, so reserved space is not counted as
     * used. Errors count as 0.
     */
    private static long usedBytes(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return ((long) statFs.getBlockCount() - statFs.getFreeBlocks()) * statFs.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private int retryCount = 0;

    public final void refresh() {
        totalSize = 0;
        dataTotal = 0;
        dataUsed = 0;
        usedSize = 0;
        try {
            File dataDir = Environment.getDataDirectory();
            dataTotal = totalBytes(dataDir.getPath());
            dataUsed = usedBytes(dataDir.getPath());
            usedSize += dataUsed;
            totalSize += dataTotal;

            // check if API >= 11
            if (Build.VERSION.SDK_INT > 10) {
                AppEntryLister volumeLister = new AppEntryLister(context);
                Object[] volumes = volumeLister.getEntries();
                if (volumes == null) {
                    // A null entry list returns at once and skips the external storage step and
                    // the final adjustment, so only the data partition is counted.
                    return;
                }
                for (Object volume : volumes) {
                    String volumePath = AppEntryUtils.getPath(volume);
                    // The data partition and primary external storage are counted on their own.
                    if (dataDir.getPath().equals(volumePath)
                            || Environment.getExternalStorageDirectory().getPath().equals(volumePath)) continue;
                    // An entry whose path StatFs rejects, including a null path, adds 0 to both
                    // totals.
                    long volumeSize = totalBytes(volumePath);
                    long volumeUsed = usedBytes(volumePath);
                    if (AppEntryUtils.isRemovable(volume)) {
                        if (volumeUsed != dataUsed) {
                            long systemApkSize = Math.abs(volumeSize - dataTotal);
                            if ((systemApkSize >= 524288000)) {
                            }
                        }
                    } else {
                        AppEntryUtils.isEmulated(volume);
                    }
                    // Each other entry adds its own volume's full size and usage to the totals.
                    totalSize += volumeSize;
                    usedSize += volumeUsed;
                }
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    // On devices from one manufacturer the used space of /system is also added to
                    // usedSize, with nothing added to totalSize.
                    usedSize += usedBytes("/system");
                }
            }

            // External storage
            File extStorDir = Environment.getExternalStorageDirectory();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // These overwrite dataTotal and dataUsed, so after a refresh with external storage
                // mounted they hold that storage's figures and not the data partition's.
                dataTotal = totalBytes(extStorDir.getPath());
                dataUsed = usedBytes(extStorDir.getPath());
                usedSize += dataUsed;
                totalSize += dataTotal;
            }
        } catch (Exception e) {
            // Any other failure keeps the totals added before it and still reaches the adjustment
            // below.
            e.printStackTrace();
        }
        // Used size is lowered by one hundredth of the total whenever the total exceeds it:
        // 64,000,000,000 total and 40,000,000,000 used leave 39,360,000,000 used.
        if (totalSize > usedSize) usedSize -= (totalSize / 100);
    }
}
