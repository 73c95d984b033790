/*
 * Serves the exhibitors_links table for a gathering, by collection and by row id. All other
 * behaviour comes from the base provider, and it sends no extra notification to the exhibitor
 * URIs.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class ExhibitorLinkProvider extends AbstractProvider {
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.ExhibitorLinkProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors_links", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors_links/#", 2);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "exhibitors_links";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + ExhibitorLinkProvider.AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors_links");
    }
}
