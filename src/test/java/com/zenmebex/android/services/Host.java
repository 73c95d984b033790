/*
 * Runs the app's services by hand in Robolectric tests. serve puts the HTTP API on the port of
 * api_base_url, and service creates each Service class once, so runStartedServices,
 * bindSyncService and awaitServices all reach the same instances and executors. The upload test
 * queues starts, drains them with runStartedServices, then calls awaitServices, which polls
 * through waitFor while running the main looper.
 */
package com.zenmebex.android.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenmebex.android.R;

import gatheringapi.GatheringApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Robolectric leaves out: it serves the API stand-in where the app's
 * api_base_url points, runs the services that the app starts (one instance each, as Android
 * keeps them), hands bindService the sync service's binder, and waits for their threads.
 */
public class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, Service> services = new HashMap<>();
    /**
     * Shared across runStartedServices calls, so start IDs keep rising: three drained intents get
     * 1, 2 and 3.
     */
    int startId;

    public static HttpServer serve(File folder) throws IOException {
        // Only the port is used. A URL without an explicit port gives -1, which InetSocketAddress
        // rejects.
        Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        return GatheringApiServer.start(base.getPort(), folder);
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        // Keyed by class name, so onCreate runs only on the first request. Later calls return that
        // instance with its executor.
        return (T) services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type).create().get());
    }

    public void bindSyncService() {
        // Pairs the sync component with its binder so the app's bindService connects to it. This
        // creates the sync service if needed.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GatheringSyncService.class),
                service(GatheringSyncService.class).onBind(null));
    }

    /**
     * Runs every service start that the app asked for, until none is left.
     */
    public void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Re-polls every round, so starts queued by an onStartCommand are run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service(type).onStartCommand(intent, 0, ++startId);
        }
    }

    /**
     * Waits until the sync and upload threads are idle, then delivers what they posted to the
     * main thread.
     */
    public void awaitServices() throws InterruptedException {
        // Calling service here creates either service if it was never started, running its
        // onCreate.
        waitFor(() -> idle(service(GatheringSyncService.class).executor) && idle(service(UserEntityUploadService.class).executor));
    }

    static boolean idle(ThreadPoolExecutor executor) {
        // Both are needed: an empty queue misses a running task, and zero active threads misses
        // queued ones.
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, running main-looper work between polls. On timeout it
        // returns quietly and leaves the failure to the caller's asserts.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Delivers what the last task posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The alarm that starts the given service, or null.
     */
    public static ScheduledAlarm alarmFor(Class<? extends Service> service) {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
