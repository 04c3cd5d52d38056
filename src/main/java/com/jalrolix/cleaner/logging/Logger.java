/*
 * Process-wide logger whose static methods check the level of a lazily created singleton and then
 * forward to its sink, a LogcatSink. The constructor fixes the level at DEBUG and the sink at
 * LogcatSink, and neither is changed here, so every message passes. writeToFile works apart from
 * the level and sink.
 */
package com.jalrolix.cleaner.logging;

import android.os.Environment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class Logger {
    public enum LogLevel {
        DEBUG, INFO, ERROR, OFF
    }

    public interface LogSink {
        void error(String tag, String message);

        void errorWithCause(String tag, String message, Throwable throwable);

        void debug(String tag, String message);
    }

    private LogSink sink;
    private LogLevel level;

    private Logger() {
        level = LogLevel.DEBUG;
        sink = new LogcatSink();
    }

    public static void error(String string) {
        // Levels compare by declaration order. ERROR passes when the level is DEBUG, INFO or ERROR
        // and is blocked only at OFF.
        if (InstanceHolder.instance.level.compareTo(LogLevel.ERROR) <= 0) {
            InstanceHolder.instance.sink.error("xxxxxx", string);
        }
    }

    public static void debug(String tag, String string) {
        // Passes only when the level is DEBUG itself.
        if (InstanceHolder.instance.level.compareTo(LogLevel.DEBUG) <= 0) {
            InstanceHolder.instance.sink.debug(tag, string);
        }
    }


    public static void errorWithCause(String baseErrorString, Throwable tr) {
        if (InstanceHolder.instance.level.compareTo(LogLevel.ERROR) <= 0) {
            InstanceHolder.instance.sink.errorWithCause("xxxxxx", baseErrorString, tr);
        }
    }

    // Appends the message with a timestamp to clean.txt on external storage
    public static void writeToFile(String str) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("[yyyy-MM-dd:HH-mm-ss]: ");
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
            // Opened in append mode with auto-flush. If the file can't be opened, the message is
            // silently dropped.
            PrintWriter out = new PrintWriter(new FileOutputStream(
                    Environment.getExternalStorageDirectory() + "/clean.txt", true), true);
            out.append(currentDateandTime + str);
            out.close();
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * The holder class is initialised on first access, so the instance is created lazily and only
     * once under the JVM's class-initialisation rules.
     */
    private static final class InstanceHolder {
        private static final Logger instance = new Logger();
    }
}
