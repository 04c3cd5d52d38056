package com.jalrolix.cleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * Utilities for working with package metadata and display.
 */
public final class PackageUtils {
    /**
     * Converts dp to pixels.
     */
    public static int dipToPx(float dp, Resources resources) {
        // The first argument is taken as a dp value and scaled by the display metrics; the cast
        // truncates toward zero instead of rounding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics());
    }

    /**
     * Convenient way to use getResources().getDisplayMetrics().density
     *
     * @param context the Context
     * @param value   value in dp
     * @return the value in pixels, rounded
     */
    public static int dpToPx(Context context, int value) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (value * scale + 0.5f);
    }

    /**
     * Returns the application's label (name), or null if app not found.
     *
     * @param context     the context
     * @param packageName the application package name
     * @return the name
     */
    public static String getAppLabel(Context context, String packageName) {
        // Any exception, including an unknown package, is swallowed and the method returns null.
        try {
            // Null or empty names skip the lookup and return null.
            if (!TextUtils.isEmpty(packageName)) {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (info != null) {
                    return info.loadLabel(pm).toString();
                }
            }
        } catch (Exception exc) {
            // return null
        }
        return null;
    }

    /**
     * Returns the application's icon, or null if app not found.
     *
     * @param context     the context
     * @param packageName the application package name
     * @return the drawable
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        // Same contract as getAppLabel: a failed lookup or an empty name gives null.
        try {
            if (!TextUtils.isEmpty(packageName)) {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (info != null) {
                    return info.loadIcon(pm);
                }
            }
        } catch (Exception exc) {
            // return null
        }
        return null;
    }

    /**
     * Returns {@code true} if the package name is in the device's list of
     * installed packages.
     * <p>
     * Does not currently take into account activity availability.
     *
     * @return {@code true} if the package is installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            // Only NameNotFoundException means "not installed"; any other runtime exception
            // reaches the caller.
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException ex) {
            return false;
        }
        return true;
    }
}
