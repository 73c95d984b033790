/*
 * Serves survey rows for each gathering. Columns adds three variants of an "answered" subquery:
 * general, per event and per meeting.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

public class SurveyProvider extends AbstractProvider {

    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.SurveyProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/surveys/#", 2);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/surveys");
    }

    public static Uri getContentUri(long gatheringId, long id) {
        return ContentUris.withAppendedId(getContentUri(gatheringId), id);
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "surveys";
    }

    public interface Columns extends BaseColumns {
        String NAME = "name";
        /**
         * Yields 1 when a response to this survey exists that is tied to neither an event nor a
         * meeting, otherwise NULL.
         */
        String GENERAL_ANSWERED = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = "
                + "surveys._id"
                + " AND sr.event_id IS NULL"
                + " AND sr.meeting_id IS NULL) AS answered";

        /**
         * Holds a %d placeholder that must be filled, for example with String.format, before use:
         * event id 7 gives "sr.event_id = 7".
         */
        String EVENT_ANSWERED = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = "
                + "surveys._id"
                + " AND sr.event_id = %d) AS answered";

        /**
         * Same pattern as EVENT_ANSWERED, keyed by meeting id instead.
         */
        String MEETING_ANSWERED = "(SELECT 1 FROM event_survey_responses sr WHERE sr.survey_id = "
                + "surveys._id"
                + " AND sr.meeting_id = %d) AS answered";
    }

}
