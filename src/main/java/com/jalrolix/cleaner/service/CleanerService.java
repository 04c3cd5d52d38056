package com.jalrolix.cleaner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalrolix.cleaner.scan.StorageWatcherThread;

/**
 * Started once a process by ApplicationEx: builds the file index (DuplicateFileScanThread) and
 * keeps it current (StorageWatcherThread).
 */
public class CleanerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new DuplicateFileScanThread(this).start();
        new StorageWatcherThread(this).start();
    }
}
