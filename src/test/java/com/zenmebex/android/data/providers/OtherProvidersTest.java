/*
 * Covers the other providers: exhibitors and speakers with their computed columns, join-table
 * writes and the notifications they send, the owner-scoped social feed, replacing and
 * all-or-nothing social object inserts, likes, and survey questions with their answers. Each test
 * writes its own gathering's rows and reads them back through ProviderTestBase.
 */
package com.zenmebex.android.data.providers;

import static com.zenmebex.android.data.providers.ExhibitorProvider.ExhibitorColumns.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherProvidersTest extends ProviderTestBase {

    @Test
    public void listsExhibitorsByLevelWithTermsAndOneRowPerTermGroup() {
        put(ExhibitorProvider.getContentUri(g), "_id,name,sponsor_level", "1,Acme,", "2,Beta,2", "3,Gamma,1");
        sql("INSERT INTO categories VALUES (1, 'Kind', 0, 1)", "INSERT INTO terms VALUES (1, 1, 'Red', NULL), (2, 1, 'Blue', NULL)");
        put(ExhibitorTermProvider.getContentUri(g), "exhibitor_id,term_id", "2,1", "2,2");
        String rows = String.join("/", rows(ExhibitorProvider.getContentUri(g), "sponsor_level",
                NAME, SPONSOR_LEVEL, CATEGORY_TERMS, TERM_GROUP_NAME));
        // Acme's NULL sponsor level reads back as 99999999 and sorts last. Beta's two terms join
        // as "Red | Blue", while its group name can be either term, so a regex accepts both.
        assertTrue(rows, rows.matches("Gamma;1;null;null;null/Beta;2;Red \\| Blue;(Red|Blue);1/Acme;99999999;null;null;null"));
    }

    @Test
    public void groupsSpeakersAndListsASpeakersEvents() {
        put(SpeakerProvider.getContentUri(g), "_id,full_name,last_name,featured_position", "1,Ann Lee,lee,", "2,Bo,x,1");
        put(EventProvider.getContentUri(g), "_id,name", "1,Keynote", "2,Talk");
        put(EventSpeakerProvider.getContentUri(g), "event_id,speaker_id", "2,1", "1,2");
        // "Ann Lee" is grouped by the upper-cased first letter of last_name "lee", giving "L". Bo
        // has a featured_position, so his group is "Spotlight".
        assertEquals(asList("Ann Lee;L", "Bo;Spotlight"), rows(SpeakerProvider.getContentUri(g), "_id",
                SpeakerProvider.Columns.FULL_NAME, SpeakerProvider.Columns.GROUP_NAME));
        // Speaker 1 is linked only to event 2, so only "Talk" is listed.
        assertEquals(asList("Talk"), rows(SpeakerProvider.getEventsUri(g, 1), null, "events.name"));
    }

    @Test
    public void writesJoinTables() {
        Uri uri = EventSurveyProvider.getContentUri(g);
        // The insert returns the new row's item URI, which is used below to update that one row.
        Uri first = cr.insert(uri, row("event_id,survey_id", "1,1"));
        // The second row's empty cell stores a NULL survey_id.
        assertEquals(2, put(uri, "event_id,survey_id", "1,2", "2,"));
        assertEquals(1, cr.update(first, row("position", "5"), null, null));
        assertEquals(1, cr.delete(uri, "event_id = ?", new String[] { "2" }));
        // Only the two event-1 rows remain, and the one updated through its item URI has position
        // 5.
        assertEquals(asList("1;1;5", "1;2;null"), rows(uri, "_id", "event_id", "survey_id", "position"));
    }

    @Test
    public void speakerAndJoinTableWritesNotifyTheParentList() {
        Uri events = EventProvider.getContentUri(g);
        Uri[][] writeAndParent = { { SpeakerProvider.getContentUri(g), events }, { EventSpeakerProvider.getContentUri(g), events },
                { EventSurveyProvider.getContentUri(g), events }, { EventTermProvider.getContentUri(g), events },
                { EventTrackProvider.getContentUri(g), events }, { ExhibitorTermProvider.getContentUri(g), ExhibitorProvider.getContentUri(g) } };
        for (Uri[] uris : writeAndParent) {
            // notifiedBy collects only the URIs notified by this insert, and each must include the
            // parent list, which is events for speakers and event joins and exhibitors for
            // exhibitor terms.
            assertTrue(uris[0].toString(), notifiedBy(() -> cr.insert(uris[0], row("_id", "1"))).contains(uris[1]));
        }
    }

    @Test
    public void feedQueryAndDeleteAreLimitedToTheOwner() {
        Uri feed = SocialFeedProvider.getContentUri(g, "events", 12);
        put(feed, "_id,owner_type,owner_id", "1,event,12", "2,event,12", "3,event,13", "4,exhibitor,12");
        // Only the rows with owner_type 'event' and owner_id 12 match the feed URI; row 4 has the
        // same id but the 'exhibitor' type.
        assertEquals(asList("1", "2"), rows(feed, "_id", "_id"));
        // The selection names rows 2 and 3, but the owner scope is added to it, so row 3 (owner
        // 13) survives and only 1 row is deleted.
        assertEquals(1, cr.delete(feed, "_id = ? OR _id = ?", new String[] { "2", "3" }));
        assertEquals(asList("1"), rows(feed, null, "_id"));
        assertEquals(asList("3"), rows(SocialFeedProvider.getContentUri(g, "events", 13), null, "_id"));
    }

    @Test
    public void insertReplacesAnExistingSocialObject() {
        Uri uri = SocialObjectProvider.getContentUri(g);
        cr.insert(uri, row("_id,kind", "5,post"));
        // Inserting an existing _id replaces the row, so one row with the newer kind remains.
        cr.insert(uri, row("_id,kind", "5,photo"));
        assertEquals(asList("5;photo"), rows(uri, null, "_id", "kind"));
    }

    @Test
    public void socialObjectBulkInsertIsAllOrNothing() {
        Uri uri = SocialObjectProvider.getContentUri(g);
        assertEquals(2, put(uri, "_id,kind", "1,a", "2,b"));
        ContentValues[] bad = { row("_id,kind", "1,changed"), row("_id,kind", "3,c"), row("_id,color", "4,red") };
        // The third row's unknown column makes the whole batch fail, so neither row 1's change nor
        // row 3 is kept.
        assertThrows(IllegalArgumentException.class, () -> cr.bulkInsert(uri, bad));
        assertEquals(asList("1;a", "2;b"), rows(uri, "_id", "_id", "kind"));
    }

    @Test
    public void marksLikedSocialObjects() {
        put(SocialObjectProvider.getContentUri(g), "kind", "post", "post", "photo");
        sql("INSERT INTO likes VALUES (1, 1, 'post', NULL), (2, 2, 'post', 'x'), (3, 3, 'post', NULL)");
        // Like 2 has 'x' in its fourth column, so object 2 is not liked; like 3 points at object 3
        // as a 'post', but object 3 is a 'photo', so it is not matched.
        assertEquals(asList("1;1", "2;null", "3;null"),
                rows(SocialObjectProvider.getContentUri(g), "_id", "_id", SocialObjectProvider.Columns.LIKED));
    }

    @Test
    public void flagsAnsweredSurveys() {
        Uri uri = SurveyProvider.getContentUri(g);
        put(uri, "name", "S1", "S2", "S3");
        sql("INSERT INTO event_survey_responses (survey_id, event_id, meeting_id) VALUES (1, NULL, NULL), (2, 7, NULL), (3, NULL, 9)");
        // A response with neither an event nor a meeting marks survey 1 as generally answered.
        assertEquals(asList("1", "null", "null"), rows(uri, "_id", SurveyProvider.Columns.GENERAL_ANSWERED));
        // EVENT_ANSWERED and MEETING_ANSWERED are format strings that take the event or meeting
        // id.
        assertEquals(asList("null", "1", "null"), rows(uri, "_id", String.format(SurveyProvider.Columns.EVENT_ANSWERED, 7)));
        assertEquals(asList("null", "null", "1"), rows(uri, "_id", String.format(SurveyProvider.Columns.MEETING_ANSWERED, 9)));
    }

    @Test
    public void joinsQuestionsToTheirAnswersOneRowPerQuestion() {
        put(SurveyQuestionProvider.getContentUri(g), "_id,name", "1,Q1", "2,Q2");
        put(SurveyAnswerProvider.getContentUri(g), "survey_question_id,event_id,meeting_id,answer",
                "1,,,general", "1,7,,e7", "2,8,,e8", "2,,9,m9", "2,,9,m9");
        // Without an owner, only the answer with no event or meeting (Q1's "general") joins, and
        // Q2 still gets one row with null.
        assertEquals(asList("1;Q1;general", "2;Q2;null"), questions(SurveyQuestionProvider.getContentUri(g)));
        assertEquals(asList("1;Q1;e7", "2;Q2;null"), questions(SurveyQuestionProvider.getSurveyAnswersUri(g, "event", 7)));
        // Q2 has the answer m9 twice for meeting 9, yet it still yields one row.
        assertEquals(asList("1;Q1;null", "2;Q2;m9"), questions(SurveyQuestionProvider.getSurveyAnswersUri(g, "meeting", 9)));
    }

    List<String> questions(Uri uri) {
        return rows(uri, "_id", SurveyQuestionProvider.Columns._ID, "name", SurveyQuestionProvider.Columns.ANSWER);
    }

    @Test
    public void updatesAnAnswerByRecordIdOnly() {
        Uri uri = SurveyAnswerProvider.getContentUri(g);
        put(uri, "id,answer", "50,a", "51,a");
        // The id in the values picks record 50, even though the selection names 51.
        assertEquals(1, cr.update(uri, row("id,answer", "50,b"), "id = 51", null));
        // Without an id in the values there is no record to update, so the update is refused.
        assertThrows(UnsupportedOperationException.class, () -> cr.update(uri, row("answer", "c"), null, null));
        assertEquals(asList("50;b", "51;a"), rows(uri, "id", "id", "answer"));
    }
}
