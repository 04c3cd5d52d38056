/*
 * Runs on its own thread, starting a RecursiveFileWatcher for each storage root and keeping each
 * in a static list. Each new StorageWatcherThread replaces that list, so it references only the
 * latest thread's watchers.
 */
package com.jalrolix.cleaner.scan;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StorageWatcherThread extends Thread {

    private static ArrayList<RecursiveFileWatcher> watchers;
    private Context context;

    public StorageWatcherThread(Context context) {
        watchers = new ArrayList<>();
        this.context = context;
    }

    @Override
    public final void run() {
        List<File> roots = StorageUtils.getStorageRoots(context.getApplicationContext());

        for (File root : roots) {
            RecursiveFileWatcher fileWatcher = new RecursiveFileWatcher(context.getApplicationContext(), root.getPath());
            fileWatcher.startWatching();
            watchers.add(fileWatcher);
        }
    }
}
