/*
 * Watches a storage root and every directory below it by giving each directory its own
 * SubtreeObserver, since one FileObserver covers a single directory. Each SubtreeObserver forwards
 * events with the full path to onEvent, which keeps FileDatabase and OtherDatabase in step. New
 * directories get watched, deletions drop records and observers, and completed writes or moves are
 * recorded with size and checksum. startWatching builds the shared list from rootPath, watchTree
 * adds observers for directories created later, and stopWatching stops and discards the list.
 * Because the list is static, one instance's stopWatching stops the observers of every instance.
 */
package com.jalrolix.cleaner.scan;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;

import com.jalrolix.cleaner.database.FileDatabase;
import com.jalrolix.cleaner.database.JunkDatabase;
import com.jalrolix.cleaner.database.OtherDatabase;
import com.jalrolix.cleaner.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public final class RecursiveFileWatcher extends FileObserver {
    /**
     * Static, so every instance shares it; startWatching creates it and stopWatching clears it and
     * sets it to null. The observer thread's events and the start and stop calls change it under
     * the class lock.
     */
    private static List<SubtreeObserver> watchers;
    /**
     * The same four events passed to super, reused for each SubtreeObserver.
     */
    private int eventMask;
    /**
     * Set only by the public constructor; the event handling below calls the static methods of
     * these classes.
     */
    private FileDatabase fileDatabase;
    private OtherDatabase otherDatabase;
    private JunkDatabase junkDatabase;
    /**
     * Root of the tree that startWatching walks.
     */
    private String rootPath;

    /**
     * Obtains the three database instances after the private constructor has registered path for
     * the four events.
     */
    public RecursiveFileWatcher(Context context, String path) {
        this(path);
        fileDatabase = FileDatabase.getInstance(context);
        otherDatabase = OtherDatabase.getInstance(context);
        junkDatabase = JunkDatabase.getInstance(context);
    }

    /**
     * Registers this object for the four events on path, but startWatching is overridden without
     * calling super, so only the SubtreeObservers actually watch.
     */
    private RecursiveFileWatcher(String path) {
        super(path, CLOSE_WRITE | MOVED_TO | CREATE | DELETE);
        rootPath = path;
        eventMask = CLOSE_WRITE | MOVED_TO | CREATE | DELETE;
    }

    /**
     * Depth-first walk with an explicit stack that adds and starts an observer for path and for
     * each directory below it; onEvent checks exclusions only for the created directory itself,
     * not for the subdirectories pushed here.
     */
    private void watchTree(String path) {

        Stack<String> stack = new Stack<>();

        stack.push(path);
        while (!stack.empty()) {
            String parent = null;
            try {
                parent = stack.pop();
                SubtreeObserver observer = new SubtreeObserver(parent, eventMask);
                // Each observer is inserted at the front and started at once under the class lock;
                // if stopWatching has already set the list to null, the NullPointerException is
                // caught and logged below.
                synchronized (RecursiveFileWatcher.class) {
                    watchers.add(0, observer);
                    watchers.get(0).startWatching();
                }
                File dir = new File(parent);
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files == null) {
                        // An unreadable directory keeps its own observer but contributes no
                        // children.
                        continue;
                    }
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                            stack.push(files[i].getPath());
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug("xxxxxx", e.getMessage());
            }
        }
    }

    /**
     * Only the first matching branch runs, so an event with several flags is handled as CREATE
     * before DELETE, and both before CLOSE_WRITE or MOVED_TO.
     */
    @Override
    public final void onEvent(int event, String path) {
        // Paths ending in mslog.txt are ignored for every event type.
        if (path.endsWith("mslog.txt")) return;
        if ((event & FileObserver.CREATE) > 0) {
            File file = new File(path);
            // A created plain file is not recorded here; its record comes from the CLOSE_WRITE or
            // MOVED_TO that follows.
            if (file.isDirectory()) {
                Logger.debug("xxxxxx", "addFileMonitor: " + path);
                // Directories under Android/data, obb or media, or on the junk whitelist, get no
                // observers, matching the exclusions in startWatching.
                if ((file.getPath()).startsWith(Environment.getExternalStorageDirectory() + "/Android/data") ||
                        (file.getPath()).startsWith(Environment.getExternalStorageDirectory() + "/Android/obb") ||
                        (file.getPath()).startsWith(Environment.getExternalStorageDirectory() + "/Android/media") ||
                        JunkDatabase.isJunkWhitelisted(file.getPath())) {
                    return;
                }
                watchTree(path);
            }

        } else if ((event & FileObserver.DELETE) > 0) {
            // Only a path that has its own observer matches, so a deleted plain file inside a
            // watched directory drops only its records.
            synchronized (RecursiveFileWatcher.class) {
                // The null test covers events delivered after stopWatching has discarded the list;
                // only a path equal to an observer's own directory matches.
                for (int i = 0; watchers != null && i < watchers.size(); i++) {
                    if (watchers.get(i).path.equals(path)) {
                        watchers.remove(i);
                        break;
                    }
                }
            }
            // Records are dropped for any deleted path; the .apk test is case-insensitive.
            FileDatabase.deleteFile(path);
            if (path.toLowerCase().endsWith(".apk")) {
                FileDatabase.deleteApk(path);
            }
        } else if ((event & FileObserver.CLOSE_WRITE) > 0 || (event & FileObserver.MOVED_TO) > 0) {
            Logger.debug("xxxxxx", "Detect file change: " + path);
            File file = new File(path);
            // Extension tests are case-insensitive, so FOO.APK counts as an APK; a .log file is
            // filed under 0 and a .tmp file under 1 in OtherDatabase.
            if (path.toLowerCase().endsWith(".apk")) {
                FileDatabase.insertApk(path);
            }

            if (path.toLowerCase().endsWith(".log")) {
                OtherDatabase.insertOther(path, 0);
            }

            if (path.toLowerCase().endsWith(".tmp")) {
                OtherDatabase.insertOther(path, 1);
            }

            // The APK, log and tmp entries above are written before this size test. A file under
            // 10 bytes, or one already gone (length 0), gets no checksum record. A 10-byte file is
            // recorded here, although scanFilesForCleaning needs more than 10 bytes.
            if (file.length() < 10) return;
            Logger.debug("xxxxxx", "Result " + FileDatabase.insertFile(file.getPath(),
                    file.getName(),
                    file.length(),
                    StorageUtils.fileChecksum(file.getPath()),
                    file.lastModified()));
        }
    }

    /**
     * Builds the observer list under the class lock with a depth-first walk from rootPath, then
     * starts every listed observer. An excluded or non-directory path still gets its own observer;
     * only its children are not walked. For example, rootPath/Android/data is itself watched, but
     * nothing below it is.
     */
    @Override
    public final void startWatching() {
        synchronized (RecursiveFileWatcher.class) {
            // An existing list is reused, so calling this again adds a fresh observer for every
            // directory next to the ones already there.
            if (watchers == null) {
                watchers = new ArrayList<SubtreeObserver>();
            }
            Stack<String> stack = new Stack<String>();
            stack.push(rootPath);

            while (!stack.empty()) {
                String parent = null;
                try {
                    parent = stack.pop();
                    SubtreeObserver observer = new SubtreeObserver(parent, eventMask);
                    watchers.add(observer);
                    File path = new File(parent);
                    if (!path.isDirectory() || (path.getPath()).startsWith(Environment.getExternalStorageDirectory() + "/Android/data") ||
                            (path.getPath()).startsWith(Environment.getExternalStorageDirectory() + "/Android/obb") ||
                            (path.getPath()).startsWith(Environment.getExternalStorageDirectory() + "/Android/media") ||
                            JunkDatabase.isJunkWhitelisted(parent)) continue;

                    File[] files = path.listFiles();
                    if (files == null) {
                        continue;
                    }
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                            stack.push(files[i].getPath());
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("xxxxxx", e.getMessage());
                }
            }

            // Runs only after the whole walk and starts every observer in the list, including any
            // left from an earlier call.
            for (int i = 0; i < watchers.size(); i++) {
                watchers.get(i).startWatching();
            }
        }
    }

    /**
     * Stops each observer and then empties and nulls the shared list for all instances; a second
     * call returns at the null check.
     */
    @Override
    public final void stopWatching() {
        synchronized (RecursiveFileWatcher.class) {
            if (watchers == null) {
                return;
            }
            for (int i = 0; i < watchers.size(); i++) {
                watchers.get(i).stopWatching();
            }
            watchers.clear();
            watchers = null;
        }
    }


    // Watches a single directory and forwards its events with the full path
    private final class SubtreeObserver extends FileObserver {

        /**
         * Absolute directory this observer watches; the DELETE branch of onEvent compares deleted
         * paths against it.
         */
        String path;

        public SubtreeObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public final void onEvent(int event, String path) {
            // FileObserver reports names relative to the watched directory, so /sdcard/Download
            // and a.txt join to /sdcard/Download/a.txt.
            String newPath = this.path + "/" + path;
            RecursiveFileWatcher.this.onEvent(event, newPath);
        }
    }
}
