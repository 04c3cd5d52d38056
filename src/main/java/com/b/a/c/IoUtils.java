package com.b.a.c;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides I/O operations
 */
public final class IoUtils {

    /** {@value} */
    public static final int DEFAULT_IMAGE_TOTAL_SIZE = 500 * 1024; // 500 Kb
    /** {@value} */
    public static final int CONTINUE_LOADING_PERCENTAGE = 75;

	/**
	 * Ignores a null argument and swallows any exception thrown by close, runtime ones included.
	 */
	public static void closeSilently(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {}
	}
	
    private static boolean isCopyCancelled(CopyListener listener, int current, int total) {
        // A false from the listener only cancels below 75% progress; later it is ignored and
        // copying goes on. The int product current * 100 overflows past about 21 million bytes.
        return listener != null && !listener.onProgress(current, total) && current * 100 / total < CONTINUE_LOADING_PERCENTAGE;
    }

    /**
     * Listener and controller for copy process
     */
    public static interface CopyListener {
        /**
         * Reports about copy progress
         *
         * @param current  Loaded bytes
         * @param total    Total bytes for copying
         * @return <b>true</b> - if copying should be continued; <b>false</b> - if copying should be interrupted
         */
        boolean onProgress(int current, int total);
    }
	
    /**
     * Copies stream content.
     *
     * @param is
     *            Input stream
     * @param os
     *            Output stream
     * @param listener
     *            null-ok; Listener of copying progress and controller of copying interrupting
     * @param bufferSize
     *            Buffer size for copying, also represents a step for progress listener callback, i.e. progress will be
     *            notified after every copied <b>bufferSize</b> bytes
     * @return <b>true</b> - if stream copied successfully; <b>false</b> - if copying was interrupted by listener
     * @throws IOException
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize)
            throws IOException {
        int current = 0;
        // available() is only an estimate; falling back to 500 KB keeps the divisor positive.
        int total = is.available();
        if (total <= 0) total = DEFAULT_IMAGE_TOTAL_SIZE;

        final byte[] bytes = new byte[bufferSize];
        int count;
        // Asks the listener once before reading, so it can cancel before any byte is written.
        if (isCopyCancelled(listener, current, total)) return false;
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (isCopyCancelled(listener, current, total)) return false;
        }
        // Neither stream is closed here. A cancelled copy returns without flushing.
        os.flush();
        return true;
    }
}
