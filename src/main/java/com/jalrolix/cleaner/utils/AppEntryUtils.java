/*
 * Reads one volume object through its public no-argument getters, found by reflection on the
 * object's runtime class; each accessor casts the result, and any lookup or call failure becomes
 * an IllegalStateException carrying the method name.
 */
package com.jalrolix.cleaner.utils;

/**
 * Reads one entry of AppEntryLister.getEntries: a storage volume's path and kind.
 */
public final class AppEntryUtils {
    public static String getPath(Object volume) {
        return (String) call(volume, "getPath");
    }

    public static boolean isRemovable(Object volume) {
        return (Boolean) call(volume, "isRemovable");
    }

    public static boolean isEmulated(Object volume) {
        return (Boolean) call(volume, "isEmulated");
    }

    private static Object call(Object volume, String method) {
        try {
            return volume.getClass().getMethod(method).invoke(volume);
        } catch (Exception e) {
            throw new IllegalStateException(method, e);
        }
    }
}
