/*
 * Reads one gathering from its configuration JSON: a required id, an accessible flag that is false
 * when absent, and an optional list of resource names that becomes its GatheringConfiguration.
 * Each instance opens the ETagStore for its id, so ETags outlive reloads, while the last sync date
 * lives only in memory on the instance and is volatile for reads and writes from different
 * threads.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Gathering {
    final long id;
    final boolean accessible;
    final GatheringConfiguration configuration;
    final ETagStore eTagStore;
    volatile Date lastSyncDate;

    Gathering(Context context, JSONObject json) throws JSONException {
        id = json.getLong("id");
        accessible = json.optBoolean("accessible");
        List<String> resourceIds = new ArrayList<>();
        JSONArray resources = json.optJSONArray("resources");
        // A missing resources array gives an empty list, so every known resource counts as unused.
        for (int i = 0; resources != null && i < resources.length(); i++) {
            resourceIds.add(resources.getString(i));
        }
        configuration = new GatheringConfiguration(this, resourceIds);
        eTagStore = new ETagStore(context, id);
    }

    public long getId() {
        return id;
    }

    public boolean isAccessible() {
        return accessible;
    }

    public GatheringConfiguration getConfiguration() {
        return configuration;
    }

    public ETagStore getETagStore() {
        return eTagStore;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }
}
