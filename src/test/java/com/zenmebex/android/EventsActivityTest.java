/*
 * Runs EventsActivity against a local HTTP server and follows the sync it starts. The test uses
 * the progress indicator, the list's rows and the events loader's started state. The Host helpers
 * are always called in the same order: bind the sync service, build the activity, run the services
 * it started, idle the main looper so posted UI updates land, then wait for the services. The
 * second test holds every API request open on a latch, which keeps the sync running while the
 * screens are checked.
 */
package com.zenmebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.sun.net.httpserver.HttpServer;
import com.zenmebex.android.services.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {
    final Host host = new Host();

    /**
     * The progress indicator is the action bar's custom view, so "shown" means that view is
     * VISIBLE.
     */
    static boolean showsProgress(Activity activity) {
        return activity.getActionBar().getCustomView().getVisibility() == View.VISIBLE;
    }

    /**
     * LoaderManager gives null when no loader has that id, so this is only called once the
     * activity has set it up.
     */
    static Loader<?> eventsLoader(EventsActivity activity) {
        return LoaderManager.getInstance(activity).getLoader(EventsActivity.EVENTS_LOADER);
    }

    /**
     * The app's start, as the README runs it: the launcher over the sample gathering served by the
     * API stand-in. It prints what the screen shows.
     */
    @Test
    public void start() throws Exception {
        HttpServer server = Host.serve(new File("stubs/gatheringapi/sample"));
        try {
            host.bindSyncService();
            EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
            host.runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Progress indicator while syncing: " + (showsProgress(activity) ? "shown" : "hidden"));
            host.awaitServices();
            // Assumes the list is the first child of the content root.
            ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // The sample gathering has three events, so polling ends once the adapter has filled
            // from the synced data.
            Host.waitFor(() -> list.getCount() == 3);
            System.out.println("Progress indicator after the sync: " + (showsProgress(activity) ? "shown" : "hidden"));
            System.out.println("Events:");
            for (int i = 0; i < list.getCount(); i++) {
                // Passing a null convertView makes the adapter build a new row each time, so
                // nothing is reused between prints.
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + ((TextView) row.findViewById(android.R.id.text1)).getText());
            }
            assertEquals(3, list.getCount());
            assertFalse(showsProgress(activity));
        } finally {
            server.stop(0);
        }
    }

    /**
     * An API that answers nothing until released holds the sync running: the indicator shows (but
     * not with the flag set, and also on a screen that binds to the running sync), the list's
     * loader is paused, and both end with the sync.
     */
    @Test
    public void progressAndLoadersFollowTheSync() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url));
        // Listens on the port from api_base_url on loopback, so the app's API requests reach this
        // server rather than the sample one.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
        // With the default single-thread executor, the first request blocked on the latch would
        // stall every later request; a cached pool gives each request its own waiting thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            // A 404 with length -1 sends no body, so once released each request fails and the sync
            // can end.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            host.bindSyncService();
            EventsActivity plain = Robolectric.buildActivity(EventsActivity.class).setup().get();
            ActivityController<EventsActivity> flagged = Robolectric.buildActivity(EventsActivity.class).create();
            // The flag is set between create and start, so it is already in place when the screen
            // starts and resumes.
            flagged.get().disableIndeterminateProgressBar = true;
            flagged.start().resume();
            // The loader must be running before the sync begins, or the later check that the sync
            // paused it would prove nothing.
            Host.waitFor(() -> eventsLoader(plain).isStarted());
            assertFalse(showsProgress(plain));

            host.runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(showsProgress(plain));
            assertFalse(showsProgress(flagged.get()));
            // While the sync runs, the list's loader is stopped, so the rows are not reloaded
            // halfway through.
            assertFalse(eventsLoader(plain).isStarted());
            // Built after the sync began, this screen still shows progress, so the indicator also
            // follows a sync that was already running when the screen attached.
            EventsActivity late = Robolectric.buildActivity(EventsActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(showsProgress(late));

            release.countDown();
            // Only after the latch opens can the requests finish; awaitServices then waits for the
            // sync to end before the indicators and the loader are checked again.
            host.awaitServices();
            assertFalse(showsProgress(plain));
            assertFalse(showsProgress(late));
            assertTrue(eventsLoader(plain).isStarted());
        } finally {
            // Counting down again frees handler threads still blocked on the latch when an
            // assertion failed early; once the count is zero, a second countDown does nothing.
            release.countDown();
            server.stop(0);
        }
    }
}
