/*
 * Serves survey questions for each gathering together with their answers, which are left-joined
 * from event_survey_answers under the alias "sa". The URI decides which answers are joined:
 * general answers tied to no event or meeting, answers for one event, or answers for one meeting.
 * query sends the event and meeting URIs straight to queryCollection. prepareQuery adds the
 * matching join and groups by question id so each question appears once.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentResolver;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class SurveyQuestionProvider extends AbstractProvider {

    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.SurveyQuestionProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes for the scoped collections; they differ from 1 so prepareQuery can tell the
     * three scopes apart.
     */
    static final int EVENT_ANSWERS_COLLECTION = 10;
    static final int MEETING_ANSWERS_COLLECTION = 20;

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/survey_questions", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/events/#/survey_questions", EVENT_ANSWERS_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/meetings/#/survey_questions", MEETING_ANSWERS_COLLECTION);
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/survey_questions");
    }

    public static Uri getSurveyAnswersUri(long gatheringId, String parentType, long parentId) {
        // Expects a singular parent type and appends "s": "event" with id 3 gives
        // ".../events/3/survey_questions", which matches EVENT_ANSWERS_COLLECTION; types other
        // than event and meeting give URIs that match nothing.
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/gatherings/" + gatheringId + "/" + parentType + "s/" + parentId + "/survey_questions");
    }

    @Override
    UriMatcher getUriMatcher() {
        return URI_MATCHER;
    }

    @Override
    String getPrimaryTableName() {
        return "survey_questions";
    }

    @Override
    Cursor query(QueryExecution query) {
        // Only the two scoped collections go straight to queryCollection; code 1 and any other
        // match follow the superclass path.
        if (!query.isUriMatch(EVENT_ANSWERS_COLLECTION) && !query.isUriMatch(MEETING_ANSWERS_COLLECTION)) {
            return super.query(query);
        }
        return queryCollection(query);
    }

    @Override
    void prepareQuery(QueryExecution query) {
        super.prepareQuery(query);

        if (query.isUriMatch(EVENT_ANSWERS_COLLECTION)) {
            // Segment 3 is the "#" position, so parseLong receives digits.
            long eventId = Long.parseLong(query.getUri().getPathSegments().get(3));
            query
                .appendLeftOuterJoin(
                        "event_survey_answers",
                        "sa",
                        getPrimaryTableName() + "._id = sa.survey_question_id AND sa.event_id = " + eventId
                )
                .setGroupBy(getPrimaryTableName() + "._id");
        } else if (query.isUriMatch(MEETING_ANSWERS_COLLECTION)) {
            long meetingId = Long.parseLong(query.getUri().getPathSegments().get(3));
            query
                .appendLeftOuterJoin(
                        "event_survey_answers",
                        "sa",
                        getPrimaryTableName() + "._id = sa.survey_question_id AND sa.meeting_id = " + meetingId
                )
                .setGroupBy(getPrimaryTableName() + "._id");
        } else if (query.isUriMatch(1)) {
            query
                .appendLeftOuterJoin(
                        "event_survey_answers",
                        "sa",
                        getPrimaryTableName() + "._id = sa.survey_question_id AND sa.meeting_id IS NULL AND sa.event_id IS NULL"
                )
                .setGroupBy(getPrimaryTableName() + "._id");
        }
    }

    public interface Columns extends BaseColumns {
        /**
         * Qualified with the table name so _id refers to survey_questions even with the joined
         * "sa" table in the query.
         */
        String _ID = "survey_questions._id as _id";
        String NAME = "name";
        String QUESTION_DATA = "question_data";
        String QUESTION_TYPE = "question_type";
        /**
         * Reads from the joined alias, so it only resolves in queries that prepareQuery has given
         * the "sa" join, which is true for all three match codes.
         */
        String ANSWER = "sa.answer";
    }
}
