/*
 * Shows the names of the events of the first accessible gathering, in a plain list backed by a
 * CursorLoader on that gathering's event provider URI, and asks for a sync of that gathering when
 * the screen is created. A GatheringSyncMonitor, given the loader manager and this loader's id,
 * receives the sync service's start and stop broadcasts only while the screen is started. The
 * gathering must be chosen before initLoader, since onCreateLoader reads its id.
 */
package com.zenmebex.android;

import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.services.GatheringSyncMonitor;
import com.zenmebex.android.services.GatheringSyncService;
import com.zenmebex.android.util.BroadcastUtils;

/**
 * The launcher: the events of the first accessible gathering, synced when the screen is created.
 * The list's loader pauses while a sync runs.
 */
public class EventsActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
    static final int EVENTS_LOADER = 1;

    Gathering gathering;
    SimpleCursorAdapter adapter;
    GatheringSyncMonitor gatheringSyncMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the first accessible gathering in configuration order; the loader and the sync
        // call below expect one to be found.
        for (Gathering candidate : ((Application) getApplication()).getAppConfiguration().getGatherings()) {
            if (candidate.isAccessible()) {
                gathering = candidate;
                break;
            }
        }
        // Maps the cursor's name column onto the one text view of the built-in item layout; the
        // cursor itself arrives later through onLoadFinished.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // Made before initLoader and before onStart registers it, so it exists for every broadcast
        // it can receive.
        gatheringSyncMonitor = new GatheringSyncMonitor(loaderManager, EVENTS_LOADER);
        loaderManager.initLoader(EVENTS_LOADER, null, this);
        GatheringSyncService.execute(this, gathering);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for both the start and the stop of gathering syncs; this registration is paired
        // with the unregister in onStop.
        IntentFilter filter = new IntentFilter(GatheringSyncService.ACTION_START);
        filter.addAction(GatheringSyncService.ACTION_STOP);
        BroadcastUtils.registerLocalBroadcastReceiver(this, gatheringSyncMonitor, filter);
    }

    @Override
    protected void onStop() {
        BroadcastUtils.unregisterLocalBroadcastReceiver(this, gatheringSyncMonitor);
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the events of this gathering, ordered by the provider's SORT_STARTS_AT order.
        return new CursorLoader(this, EventProvider.getContentUri(gathering.getId()),
                new String[] { EventProvider.Columns._ID, EventProvider.Columns.NAME }, null, null, EventProvider.Columns.SORT_STARTS_AT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor; the loader owns and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the reference before the loader closes its cursor, so the list never reads a
        // closed one.
        adapter.swapCursor(null);
    }
}
