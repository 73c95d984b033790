/*
 * Stores ETags by resource id in a private preferences file named for the gathering, so each
 * gathering's ETags stay apart. commit writes synchronously, so a put or remove is on disk when it
 * returns, and get gives null for a resource never loaded.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ETag of each resource of one gathering as last loaded, kept across starts.
 */
public class ETagStore {
    final SharedPreferences preferences;

    ETagStore(Context context, long gatheringId) {
        preferences = context.getSharedPreferences("etags_" + gatheringId, Context.MODE_PRIVATE);
    }

    public String get(String resourceId) {
        return preferences.getString(resourceId, null);
    }

    public void put(String resourceId, String eTag) {
        preferences.edit().putString(resourceId, eTag).commit();
    }

    public void remove(String resourceId) {
        preferences.edit().remove(resourceId).commit();
    }
}
