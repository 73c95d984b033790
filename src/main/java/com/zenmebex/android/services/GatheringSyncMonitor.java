/*
 * Pauses a set of loaders while a gathering sync runs, reacting to the sync service's local
 * broadcasts: ACTION_START stops every listed loader and ACTION_STOP starts them again. The
 * loaders are looked up by id on each broadcast, not held.
 */
package com.zenmebex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public class GatheringSyncMonitor extends BroadcastReceiver {
    final LoaderManager loaderManager;
    final int[] loaderIds;

    public GatheringSyncMonitor(LoaderManager loaderManager, int... loaderIds) {
        this.loaderManager = loaderManager;
        this.loaderIds = loaderIds;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The start broadcast stops loading and the stop broadcast resumes it, so loaders do not
        // read resources while they are being loaded or unloaded.
        if (intent.getAction().equals(GatheringSyncService.ACTION_START)) {
            stopLoaders();
        } else if (intent.getAction().equals(GatheringSyncService.ACTION_STOP)) {
            startLoaders();
        }
    }

    public void startLoaders() {
        for (int loaderId : loaderIds) {
            Loader loader = loaderManager.getLoader(loaderId);
            // An id with no loader yet created in the LoaderManager is skipped, so ids may be
            // listed before their loaders exist.
            if (loader != null) {
                loader.startLoading();
            }
        }
    }

    public void stopLoaders() {
        for (int loaderId : loaderIds) {
            Loader loader = loaderManager.getLoader(loaderId);
            if (loader != null) {
                loader.stopLoading();
            }
        }
    }
}
