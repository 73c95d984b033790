/*
 * Uploads the data of every accessible gathering on a pool thread, one full pass per start
 * command, and stops the service once the latest start's pass is done. Each start also books the
 * next run through Scheduler, so uploads repeat at the default delay. onDestroy shuts the pool
 * down without dropping queued passes.
 */
package com.zenmebex.android.services;

import android.content.Context;
import android.content.Intent;

import com.zenmebex.android.api.GatheringUploader;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UserEntityUploadService extends LocalService {
    ThreadPoolExecutor executor;

    public static void execute(Context context) {
        context.startService(new Intent(context, UserEntityUploadService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With an unbounded queue, the pool never grows past its two core threads. At most two
        // passes therefore run at once; for example, three quick starts run two passes and queue
        // the third.
        executor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // uploadEverything runs on the calling thread and books the next run now, before this pass
        // has started.
        final Runnable upload = uploadEverything();
        executor.execute(new Runnable() {
            public void run() {
                upload.run();
                // Stops the service only when no later start has come in.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Queued uploads still run; the threads end after them.
        executor.shutdown();
        super.onDestroy();
    }

    Runnable uploadEverything() {
        // Each call replaces any pending alarm for this service with one at the default delay from
        // now.
        Scheduler.scheduleExecution(this, getClass());
        return new Runnable() {
            public void run() {
                for (Gathering gathering : getGDApplication().getAppConfiguration().getGatherings()) {
                    // Gatherings that are not accessible are skipped and get no upload.
                    if (gathering.isAccessible()) {
                        // Gatherings are uploaded one after another within a pass, each with its
                        // own new GatheringUploader.
                        uploadResources(gathering).run();
                    }
                }
            }
        };
    }

    Runnable uploadResources(final Gathering gathering) {
        return new Runnable() {
            public void run() {
                GatheringUploader uploader = new GatheringUploader(getApplicationContext(), getResources(), gathering);
                uploader.upload();
            }
        };
    }
}
