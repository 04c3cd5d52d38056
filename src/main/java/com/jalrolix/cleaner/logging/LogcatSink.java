/*
 * Logger.LogSink that writes to Android logcat under the single tag "Cleaner", folding the
 * caller's tag into the message as "tag - message".
 */
package com.jalrolix.cleaner.logging;

import android.util.Log;

final class LogcatSink implements Logger.LogSink {
    private static final String TAG = "Cleaner";

    @Override
    public final void error(String tag, String string) {
        Log.e(TAG, tag + " - " + string);
    }

    @Override
    public final void errorWithCause(String tag, String baseErrorString, Throwable tr) {
        // Passing the Throwable lets logcat append its stack trace.
        Log.e(TAG, tag + " - " + baseErrorString, tr);
    }

    @Override
    public final void debug(String tag, String string) {
        Log.d(TAG, tag + " - " + string);
    }
}
