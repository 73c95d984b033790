/*
 * Stores survey answers for each gathering; on the collection URI an update is keyed on the "id"
 * in the supplied values rather than on the caller's selection. Other match codes go to the
 * superclass update.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class SurveyAnswerProvider extends AbstractProvider {

    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.SurveyAnswerProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/event_survey_answers", 1);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/event_survey_answers");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "event_survey_answers";
    }

    @Override
    int update(int match, Uri uri, ContentValues values, String where, String[] args) {
        if (match == 1) {
            // Collection updates are matched on the 'id' column taken from the values.
            Long id = values.getAsLong("id");
            // getAsLong returns null when "id" is absent or cannot be read as a long, and the
            // update is rejected in that case.
            if (id == null) {
                throw new UnsupportedOperationException("values must contain the record id (id) to do updates");
            }
            // The caller's where and args are ignored here; the result is the number of rows
            // changed, which is 0 when no row has that id.
            return getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, "id = ?", new String[] { String.valueOf(id) });
        }

        return super.update(match, uri, values, where, args);
    }

}
