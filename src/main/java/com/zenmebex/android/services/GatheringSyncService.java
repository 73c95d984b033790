/*
 * Loads and unloads a gathering's resources on a four-thread pool. execute() starts the service
 * with the gathering's id, and onStartCommand hands the resolved gathering to the executor. The
 * executor cancels whatever is still pending and builds one load task per dependent resource and
 * one unload task per unused resource. It registers them in a shared list under that list's lock,
 * then submits them. As tasks end, afterExecute stamps the gathering's last-sync date once all its
 * tasks are finished, and clears the list and broadcasts ACTION_STOP once everything is finished.
 */
package com.zenmebex.android.services;

import android.content.Context;
import android.content.Intent;

import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.util.BroadcastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GatheringSyncService extends LocalService {
    public static final String SERVICE_ID = "com.anaplan.tp.confykjjbc.GatheringSyncService";
    public static final String ACTION_START = "com.anaplan.tp.confykjjbc.GatheringSyncService.ACTION_START";
    public static final String ACTION_STOP = "com.anaplan.tp.confykjjbc.GatheringSyncService.ACTION_STOP";
    static final String LOG_TAG = GatheringSyncService.SERVICE_ID;
    /**
     * Static and overwritten by each execute() call, so it holds the context from the latest call.
     */
    public static Context serviceContext;

    ResourceDependencySyncExecutor executor;

    /**
     * The gathering travels only as its id in the "gathering_id" extra; onStartCommand resolves it
     * again from the intent's extras.
     */
    public static void execute(Context context, Gathering gathering) {
        serviceContext = context;
        Intent intent = new Intent(context, GatheringSyncService.class);
        intent.putExtra("gathering_id", gathering.getId());
        context.startService(intent);
    }

    /**
     * A task is finished once it has either run to the end or been cancelled. Cancelling only sets
     * a flag: a task still queued returns at once when it runs, while one already running is not
     * interrupted.
     */
    abstract class ResourceSync implements Runnable {
        final ResourceDependency dependency;
        boolean completed = false;
        boolean cancelled = false;

        ResourceSync(ResourceDependency dependency) {
            this.dependency = dependency;
        }

        public void cancel() {
            // Cancelling a task that has already completed leaves cancelled false, so only
            // unfinished work is marked.
            cancelled = !completed;
        }

        public Gathering getGathering() {
            return dependency.getGathering();
        }

        public boolean isFinished() {
            // A cancelled task that never runs counts as finished, so isSyncing and isSyncFinished
            // do not wait for it.
            return cancelled || completed;
        }

        public void run() {
            if (cancelled) {
                return;
            }
            try {
                sync();
            } finally {
                completed = true;
            }
        }

        protected abstract void sync();
    }

    class ResourceLoader extends ResourceSync {
        ResourceLoader(ResourceDependency dependency) {
            super(dependency);
        }

        public void sync() {
            dependency.load(getApplicationContext(), getResources());
        }
    }

    class ResourceUnloader extends ResourceSync {
        ResourceUnloader(ResourceDependency dependency) {
            super(dependency);
        }

        public void sync() {
            dependency.getGathering().getETagStore().remove(dependency.getResourceId());
            dependency.unload(getContentResolver());
        }
    }

    class ResourceDependencySyncExecutor extends ThreadPoolExecutor {
        List<ResourceSync> resourceSyncs = new ArrayList<>();

        ResourceDependencySyncExecutor() {
            // Core and maximum size are both four with an unbounded queue, so at most four
            // resources sync at once and the rest wait in the queue; prestarting creates the
            // threads before the first task arrives.
            super(4, 4, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            prestartAllCoreThreads();
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // The cast holds because sync() is the only caller that submits work to this executor,
            // and it submits only ResourceSync tasks.
            Gathering gathering = ((ResourceSync) r).getGathering();
            // The last-sync date is set only by the task that finds none of its gathering's tasks
            // unfinished. For example, with three tasks for a gathering, the first two leave it
            // unset and the third sets it. Tasks of other gatherings are ignored.
            if (isSyncFinished(gathering)) {
                gathering.setLastSyncDate(new Date());
            }
            // The list is cleared only when the queue is drained and nothing is unfinished. This
            // keeps it from growing across runs. The check holds the lock, so a sync registering
            // its tasks meanwhile is not cleared, and only the task that clears the list sends
            // ACTION_STOP; tasks ending together find it already empty.
            synchronized (resourceSyncs) {
                if (!resourceSyncs.isEmpty() && getQueue().isEmpty() && !isSyncing()) {
                    resourceSyncs.clear();
                    BroadcastUtils.sendLocal(GatheringSyncService.this, new Intent(ACTION_STOP));
                }
            }
        }

        /**
         * Returns true while any registered task is neither completed nor cancelled; an empty list
         * gives false.
         */
        boolean isSyncing() {
            synchronized (resourceSyncs) {
                for (ResourceSync sync : resourceSyncs) {
                    if (!sync.isFinished()) {
                        return true;
                    }
                }
                return false;
            }
        }

        void sync(Gathering gathering) {
            // Cancelling first means tasks from an earlier call that are still queued skip their
            // work. For example, if a gathering had five tasks and two were done, the three left
            // are cancelled unless they are already running.
            cancelCurrentSyncs();
            List<ResourceSync> syncsToExecute = new ArrayList<>();
            GatheringConfiguration configuration = gathering.getConfiguration();
            for (ResourceDependency dep : configuration.getDependentResources()) {
                syncsToExecute.add(new ResourceLoader(dep));
            }
            for (ResourceDependency dep : configuration.getUnusedResources()) {
                syncsToExecute.add(new ResourceUnloader(dep));
            }
            synchronized (resourceSyncs) {
                // ACTION_START is sent only when nothing registered is unfinished, and the check
                // and the registration share the lock, so listeners get one start per run even
                // when calls overlap. The nested isSyncing call takes the same lock again, which
                // Java monitors allow.
                if (!isSyncing()) {
                    BroadcastUtils.sendLocal(GatheringSyncService.this, new Intent(ACTION_START));
                }
                resourceSyncs.addAll(syncsToExecute);
            }
            // Tasks are registered before they are submitted, so a task that ends quickly still
            // finds itself in the list when afterExecute checks it.
            for (ResourceSync sync : syncsToExecute) {
                execute(sync);
            }
        }

        void cancelCurrentSyncs() {
            synchronized (resourceSyncs) {
                for (ResourceSync sync : resourceSyncs) {
                    sync.cancel();
                }
            }
        }

        /**
         * Gatherings are compared by id, so tasks built from a different Gathering object with the
         * same id still count.
         */
        private boolean isSyncFinished(Gathering gathering) {
            synchronized (resourceSyncs) {
                for (ResourceSync sync : resourceSyncs) {
                    if (sync.getGathering().getId() == gathering.getId() && !sync.isFinished()) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * Valid only after onCreate has created the executor.
     */
    public boolean isSyncing() {
        return executor.isSyncing();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = new ResourceDependencySyncExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A missing or inaccessible gathering ends the start without cancelling anything or
        // sending a broadcast.
        Gathering gathering = getGDApplication().getGathering(intent.getExtras());
        if (gathering == null || !gathering.isAccessible()) {
            return START_NOT_STICKY;
        }
        executor.sync(gathering);
        // START_NOT_STICKY keeps the system from restarting the service with a null intent after
        // it is killed.
        return START_NOT_STICKY;
    }
}
