/*
 * Ties one named resource of a gathering to the provider that stores it, through a map from
 * resource name to a function that yields the provider's content URI for a gathering id. load
 * fetches the resource's JSON array from the API with a conditional request on the ETag kept in
 * the gathering's ETagStore, converts each object into ContentValues, deletes all stored rows
 * through the provider and bulk inserts the new ones, then records the new ETag. The map's keys
 * also define which resources a gathering can have, since GatheringConfiguration marks every key
 * the gathering does not list as unused.
 */
package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.api.Api;
import com.zenmebex.android.data.configuration.ETagStore;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.data.providers.EventSpeakerProvider;
import com.zenmebex.android.data.providers.EventSurveyProvider;
import com.zenmebex.android.data.providers.EventTermProvider;
import com.zenmebex.android.data.providers.EventTrackProvider;
import com.zenmebex.android.data.providers.ExhibitorLinkProvider;
import com.zenmebex.android.data.providers.ExhibitorProvider;
import com.zenmebex.android.data.providers.ExhibitorTermProvider;
import com.zenmebex.android.data.providers.ExhibitorVideoProvider;
import com.zenmebex.android.data.providers.SocialObjectProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.data.providers.SurveyAnswerProvider;
import com.zenmebex.android.data.providers.SurveyProvider;
import com.zenmebex.android.data.providers.SurveyQuestionProvider;
import com.zenmebex.android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongFunction;

/**
 * One resource of a gathering, kept in its database through the resource's provider.
 */
public class ResourceDependency {
    static final String LOG_TAG = "com.anaplan.tp.confykjjbc.ResourceDependency";

    /**
     * The known resources: each table whose provider gives a content URI for a gathering.
     */
    public static final Map<String, LongFunction<Uri>> CONTENT_URIS = new LinkedHashMap<>();

    static {
        // A LinkedHashMap, so iterating the keys follows this insertion order.
        CONTENT_URIS.put("events", EventProvider::getContentUri);
        CONTENT_URIS.put("speakers", SpeakerProvider::getContentUri);
        CONTENT_URIS.put("events_speakers", EventSpeakerProvider::getContentUri);
        CONTENT_URIS.put("events_surveys", EventSurveyProvider::getContentUri);
        CONTENT_URIS.put("events_terms", EventTermProvider::getContentUri);
        CONTENT_URIS.put("events_tracks", EventTrackProvider::getContentUri);
        CONTENT_URIS.put("exhibitors", ExhibitorProvider::getContentUri);
        CONTENT_URIS.put("exhibitors_links", ExhibitorLinkProvider::getContentUri);
        CONTENT_URIS.put("exhibitors_terms", ExhibitorTermProvider::getContentUri);
        CONTENT_URIS.put("exhibitor_videos", ExhibitorVideoProvider::getContentUri);
        CONTENT_URIS.put("social_objects", SocialObjectProvider::getContentUri);
        CONTENT_URIS.put("surveys", SurveyProvider::getContentUri);
        CONTENT_URIS.put("survey_questions", SurveyQuestionProvider::getContentUri);
        CONTENT_URIS.put("event_survey_answers", SurveyAnswerProvider::getContentUri);
    }

    final Gathering gathering;
    final String resourceId;

    public ResourceDependency(Gathering gathering, String resourceId) {
        this.gathering = gathering;
        this.resourceId = resourceId;
    }

    public Gathering getGathering() {
        return gathering;
    }

    public String getResourceId() {
        return resourceId;
    }

    Uri getContentUri() {
        // A resource id that is not a key has no entry: get returns null and apply on it throws
        // NullPointerException.
        return CONTENT_URIS.get(resourceId).apply(gathering.getId());
    }

    /**
     * Fetches the resource with the ETag of its last load. Unchanged (304), nothing happens;
     * otherwise its rows replace the stored ones and its new ETag is kept.
     */
    public void load(Context context, Resources resources) {
        ETagStore eTags = gathering.getETagStore();
        try {
            HttpURLConnection connection = Api.open(resources, "gatherings/" + gathering.getId() + "/" + resourceId);
            String eTag = eTags.get(resourceId);
            // Without a stored ETag the request is unconditional, so the first load always gets
            // the full body.
            if (eTag != null) {
                connection.setRequestProperty("If-None-Match", eTag);
            }
            // getResponseCode sends the request; on 304 the stored rows and the ETag stay as they
            // are.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return;
            }
            // The body must be a JSON array of objects; anything else throws JSONException here,
            // before anything stored is touched.
            JSONArray rows = new JSONArray(Api.read(connection));
            ContentValues[] values = new ContentValues[rows.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = toContentValues(rows.getJSONObject(i));
            }
            ContentResolver resolver = context.getContentResolver();
            // Old rows are deleted before the insert so rows dropped upstream disappear; delete
            // and bulkInsert are separate provider calls, each notifying observers when it changed
            // rows.
            unload(resolver);
            resolver.bulkInsert(getContentUri(), values);
            // Stored only after the insert, so a failure before it keeps the old ETag and the next
            // load fetches again; an answer without an ETag header puts null, which removes the
            // stored one.
            eTags.put(resourceId, connection.getHeaderField("ETag"));
        } catch (IOException | JSONException e) {
            // An I/O or JSON failure is only logged; the caller is not told.
            Log.i(LOG_TAG, "Could not load " + resourceId + " of gathering " + gathering.getId() + ": " + e);
        }
    }

    public void unload(ContentResolver resolver) {
        resolver.delete(getContentUri(), null, null);
    }

    /**
     * Integer and Long stay integers, other numbers become doubles, booleans stay booleans, and
     * nested objects or arrays are stored as their JSON text; e.g. {"id":3,"rate":4.5,"name":null}
     * gives id 3L, rate 4.5 and name NULL.
     */
    static ContentValues toContentValues(JSONObject row) throws JSONException {
        ContentValues values = new ContentValues();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = row.get(key);
            if (value == JSONObject.NULL) {
                values.putNull(key);
            } else if (value instanceof Integer || value instanceof Long) {
                values.put(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            } else {
                values.put(key, value.toString());
            }
        }
        return values;
    }
}
