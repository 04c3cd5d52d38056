/*
 * Receives the platform's result of clearing a package's data and only logs the package name and
 * success flag; no state changes.
 */
package com.jalrolix.cleaner.scan;

import android.content.pm.IPackageDataObserver;

import com.jalrolix.cleaner.logging.Logger;

public final class CleanObserver extends IPackageDataObserver.Stub {

    @Override
    public final void onRemoveCompleted(String packageName, boolean succeeded) {
        Logger.debug("xxxxxx", "Clean " + packageName + "-- " + succeeded);
    }
}
