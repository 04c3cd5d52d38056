package com.jalrolix.cleaner.utils;

import android.content.Context;
import android.os.storage.StorageManager;

/**
 * Lists the device's storage volumes (StorageVolume objects) through StorageManager.getVolumeList,
 * which the platform does not publish; AppEntryUtils reads each entry.
 */
public final class AppEntryLister {
    private final StorageManager storageManager;

    public AppEntryLister(Context context) {
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * Null when the volume list can't be read.
     */
    public Object[] getEntries() {
        try {
            return (Object[]) StorageManager.class.getMethod("getVolumeList").invoke(storageManager);
        } catch (Exception e) {
            return null;
        }
    }
}
