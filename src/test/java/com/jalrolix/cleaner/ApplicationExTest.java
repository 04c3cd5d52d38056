package com.jalrolix.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationExTest {

    /** What reached the handler that the app's handler replaced (the platform's, on a phone). */
    private final List<Throwable> passedOn = new ArrayList<>();

    private static File log() {
        return new File(Environment.getExternalStorageDirectory(), "VMS/CrashLog.txt");
    }

    /** A thread dies of an uncaught exception; returns the crash log that the app's handler wrote. */
    private static String crash(final String message) throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException(message, new IOException("disk full"));
            }
        });
        thread.start();
        thread.join();
        return new String(Files.readAllBytes(log().toPath()));
    }

    private static void writeLog(int size) throws IOException {
        log().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(log());
        out.write(new byte[size]);
        out.close();
    }

    @Before
    public void mountStorage() {
        // Robolectric's external storage starts "removed"; a phone's is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app sets its handler up again over one that records, in place of earlier tests' apps.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                passedOn.add(ex);
            }
        });
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void uncaughtExceptionWritesTheCrashReport() throws Exception {
        String log = crash("boom");
        assertTrue(log.startsWith("********* START CRASH LOG : "));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        assertTrue(log.contains("--------- Cause ---------\n\njava.io.IOException: disk full"));
        assertTrue(log.contains("Model: "));
        // Then the exception goes on to the handler that the app's replaced.
        assertEquals("boom", passedOn.get(0).getMessage());
    }

    @Test
    public void aLogOver8000BytesIsReplacedAndASmallerOneAppendedTo() throws Exception {
        writeLog(8001);
        String replaced = crash("after a long log");
        assertTrue(replaced.startsWith("********* START CRASH LOG : "));

        writeLog(8000);
        String appended = crash("after a short log");
        assertEquals(8000, appended.indexOf("********* START CRASH LOG : "));
        assertFalse(appended.contains("after a long log"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(appended, crash("without storage"));
    }
}
