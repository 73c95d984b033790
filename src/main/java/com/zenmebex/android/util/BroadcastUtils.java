/*
 * Sends, registers and unregisters local broadcasts through LocalBroadcastManager, looked up from
 * the given context on every call, so the intents never leave this process.
 */
package com.zenmebex.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts inside this process, through androidx's LocalBroadcastManager.
 */
public class BroadcastUtils {
    public static void sendLocal(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerLocalBroadcastReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * A receiver added through registerLocalBroadcastReceiver stops getting intents only after
     * this call, so callers pair the two, as GatheringSyncServiceTest does in setUp and tearDown.
     */
    public static void unregisterLocalBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
