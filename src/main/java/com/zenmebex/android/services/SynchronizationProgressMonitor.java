/*
 * Ties an activity's indeterminate progress indicator to gathering sync: it is shown when a sync
 * starts, unless the activity disables it, and hidden when the sync stops. The caller must call
 * bindToService, since binding is not done in the constructor.
 */
package com.zenmebex.android.services;

import android.content.ComponentName;
import android.os.IBinder;

import com.zenmebex.android.Activity;

public class SynchronizationProgressMonitor extends GatheringSyncServiceConnection {
    protected Activity activity;

    public SynchronizationProgressMonitor(Activity activity) {
        super(activity, false);
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        super.onServiceConnected(name, binder);
        // A sync that began before binding sent its ACTION_START before this receiver existed, so
        // the running state is checked once the service connects.
        if (service.isSyncing()) {
            onSyncStarted(service);
        }
    }

    @Override
    protected void onSyncStarted(GatheringSyncService service) {
        if (!activity.disableIndeterminateProgressBar) {
            activity.setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    @Override
    protected void onSyncStopped(GatheringSyncService service) {
        // Hidden regardless of disableIndeterminateProgressBar, which only controls showing it.
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }
}
