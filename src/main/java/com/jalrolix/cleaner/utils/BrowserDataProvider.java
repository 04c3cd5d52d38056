/*
 * Holds fixed content URIs for browser history and bookmarks, with history as the default. On
 * construction it keeps the context's ContentResolver and, on API 11 and above, the clipboard
 * service.
 */
package com.jalrolix.cleaner.utils;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Utilities for accessing browser data.
 */

public final class BrowserDataProvider {
    public static final Uri historyUri = Uri
            .parse("content://com.sec.android.app.sbrowser.browser/history");

    public static final Uri bookmarksUri = Uri
            .parse("content://com.android.chrome.browser/bookmarks");

    public static final Uri defaultUri = historyUri;
    Context context;
    ContentResolver contentResolver;
    public ClipboardManager clipboardManager;

    public BrowserDataProvider(Context context) {
        this.context = context;
        // Below API 11 clipboardManager stays null, so callers must check it before use.
        if (Build.VERSION.SDK_INT >= 11) {
            clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
        }
        contentResolver = context.getContentResolver();
    }
}
