/*
 * Serves the exhibitor_videos table for a gathering through a single collection route. Querying,
 * type reporting and notification are all left to the base provider.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorVideoProvider extends AbstractProvider {
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.ExhibitorVideoProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitor_videos", 1);
    }

    @Override
    UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    String getPrimaryTableName() {
        return "exhibitor_videos";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + ExhibitorVideoProvider.AUTHORITY + "/gatherings/" + gatheringId + "/exhibitor_videos");
    }
}
