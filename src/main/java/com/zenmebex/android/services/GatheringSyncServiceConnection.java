/*
 * Base for objects that bind to GatheringSyncService and also receive its local ACTION_START and
 * ACTION_STOP broadcasts, passing each one on to onSyncStarted or onSyncStopped with the bound
 * service. bindToService binds and registers the receiver together, and unbindFromService undoes
 * both. The service field stays null until onServiceConnected runs, so a broadcast that arrives
 * before the connection passes null to the callbacks.
 */
package com.zenmebex.android.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenmebex.android.util.BroadcastUtils;

public abstract class GatheringSyncServiceConnection extends BroadcastReceiver implements ServiceConnection {
    protected Context context;
    protected boolean boundToService;
    protected GatheringSyncService service;

    /**
     * Passing false lets a subclass set its own fields before binding and then call bindToService
     * itself, as SynchronizationProgressMonitor does.
     */
    public GatheringSyncServiceConnection(Context context, boolean bindNow) {
        this.context = context;
        if (bindNow) {
            bindToService();
        }
    }

    public void bindToService() {
        // Bound from here on, so an unbind before onServiceConnected still releases the binding.
        boundToService = context.bindService(new Intent(context, GatheringSyncService.class), this, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GatheringSyncService.ACTION_START);
        filter.addAction(GatheringSyncService.ACTION_STOP);
        BroadcastUtils.registerLocalBroadcastReceiver(this.context, this, filter);
    }

    /**
     * The service argument may still be null if the connection has not yet been made.
     */
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(GatheringSyncService.ACTION_START)) {
            onSyncStarted(service);
        } else if (intent.getAction().equals(GatheringSyncService.ACTION_STOP)) {
            onSyncStopped(service);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The cast holds because GatheringSyncService inherits LocalService's onBind, which
        // returns a LocalBinder.
        GatheringSyncService.LocalBinder binder = (GatheringSyncService.LocalBinder) iBinder;
        service = (GatheringSyncService) binder.getService();
        boundToService = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the service field keeps the last connected instance.
        boundToService = false;
    }

    /**
     * The broadcast receiver is unregistered even when no binding is held.
     */
    public void unbindFromService() {
        if (boundToService) {
            context.unbindService(this);
        }
        BroadcastUtils.unregisterLocalBroadcastReceiver(context, this);
        boundToService = false;
    }

    protected abstract void onSyncStarted(GatheringSyncService service);

    protected abstract void onSyncStopped(GatheringSyncService service);
}
