/*
 * Wraps the default SharedPreferences in static, typed put and get calls keyed by string. All
 * calls share one static reference: putValue and getString use it as it is, so init must have run
 * first, while putValueIn and getValue call init themselves. Both writes and reads pick the typed
 * method from the runtime type of the value or the default.
 */
package com.jalrolix.cleaner.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceHelper {

    /**
     * Null until init runs, so calling putValue before that throws NullPointerException.
     */
    private static SharedPreferences preferences;

    private static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void init(Context context) {
        // Storing the application context keeps this static field from holding an Activity alive.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Null values and types other than Float, Long, Integer, String and Boolean are silently
     * ignored. commit writes synchronously, and its result is discarded.
     */
    public static void putValue(String key, Object value) {
        if (value instanceof Float) {
            preferences.edit().putFloat(key, ((Float) value).floatValue()).commit();
        } else if (value instanceof Long) {
            preferences.edit().putLong(key, ((Long) value).longValue()).commit();
        } else if (value instanceof Integer) {
            preferences.edit().putInt(key, ((Integer) value).intValue()).commit();
        } else if (value instanceof String) {
            preferences.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            preferences.edit().putBoolean(key, ((Boolean) value).booleanValue()).commit();
        }
    }

    public static void putValueIn(String key, Object value, Context context) {
        init(context);
        if (value instanceof Float) {
            preferences.edit().putFloat(key, ((Float) value).floatValue()).commit();
        } else if (value instanceof Long) {
            preferences.edit().putLong(key, ((Long) value).longValue()).commit();
        } else if (value instanceof Integer) {
            preferences.edit().putInt(key, ((Integer) value).intValue()).commit();
        } else if (value instanceof String) {
            preferences.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            preferences.edit().putBoolean(key, ((Boolean) value).booleanValue()).commit();
        }
    }

    /**
     * Example: a default of 5 calls getInt with 5 as the fallback. A null default reads a String
     * with "" as the fallback. If the stored value has a different type, the typed getter throws
     * ClassCastException and null is returned, except in the Boolean branch, which returns the
     * default. Unsupported default types return null. The (T) cast is unchecked, so a wrong T
     * fails at the caller's assignment.
     */
    public static <T> T getValue(String key, Object defValue, Context context) {
        init(context);
        try {
            if (defValue == null) {
                return (T) getString(key, "");
            } else if (defValue instanceof String) {
                String temp = (String) defValue;
                return (T) defValue.getClass().cast(getString(key, temp));
            } else if (defValue instanceof Long) {
                Long temp = (Long) defValue;
                return (T) defValue.getClass().cast(Long.valueOf(preferences.getLong(key, temp.longValue())));
            } else if (defValue instanceof Integer) {
                Integer temp = (Integer) defValue;
                return (T) defValue.getClass().cast(Integer.valueOf(preferences.getInt(key, temp.intValue())));
            } else if (defValue instanceof Float) {
                Float temp = (Float) defValue;
                return (T) defValue.getClass().cast(Float.valueOf(preferences.getFloat(key, temp.floatValue())));
            } else if (defValue instanceof Boolean) {
                try {
                    Boolean temp = (Boolean) defValue;
                    return (T) defValue.getClass().cast(Boolean.valueOf(preferences.getBoolean(key, temp.booleanValue())));
                } catch (Exception e) {
                    return (T) defValue;
                }
            } else {
                return null;
            }
        } catch (ClassCastException e2) {
            return null;
        }
    }
}
