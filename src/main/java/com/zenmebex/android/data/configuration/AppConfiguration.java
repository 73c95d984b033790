/*
 * Parses the configuration JSON into its gatherings, one Gathering per element of the required
 * gatherings array, in array order. A missing gatherings key or a non-object element throws
 * JSONException, so no partial configuration is built.
 */
package com.zenmebex.android.data.configuration;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's configuration, as the API's app_configuration answers it: the gatherings.
 */
public class AppConfiguration {
    final List<Gathering> gatherings = new ArrayList<>();

    public AppConfiguration(Context context, String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("gatherings");
        for (int i = 0; i < array.length(); i++) {
            gatherings.add(new Gathering(context, array.getJSONObject(i)));
        }
    }

    public List<Gathering> getGatherings() {
        return gatherings;
    }
}
