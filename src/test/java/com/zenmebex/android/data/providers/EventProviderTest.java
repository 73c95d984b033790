/*
 * Checks EventProvider's list, single-item, limited, speakers and surveys URIs against rows
 * written in each test's own gathering. Rows go in through the providers or raw SQL, and come back
 * as ";"-joined strings.
 */
package com.zenmebex.android.data.providers;

import static com.zenmebex.android.data.providers.EventProvider.Columns.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventProviderTest extends ProviderTestBase {
    final Uri events = EventProvider.getContentUri(g);

    /** Event 1 lists speaker Ann (2) before Bob (1) by position, not by insertion. */
    void eventsWithSpeakers() {
        // The empty cells load as NULL, so event 2 has no location_id and no approximated flag.
        put(events, "_id,name,location_id,approximated", "1,Keynote,1,1", "2,Talk,2,");
        put(SpeakerProvider.getContentUri(g), "_id,full_name", "1,Bob", "2,Ann");
        // Positions are the reverse of insertion order: Ann has position 1 and Bob has position 2.
        put(EventSpeakerProvider.getContentUri(g), "event_id,speaker_id,position,event_speaker_name", "1,1,2,B", "1,2,1,A");
    }

    @Test
    public void listsEventsWithComputedColumns() {
        eventsWithSpeakers();
        sql("INSERT INTO locations VALUES (1, 'Hall', 'http://hall', 3, NULL), (2, 'Room', NULL, 0, NULL)",
            "INSERT INTO favorite_resources VALUES (1, 1, 'event', NULL), (2, 2, 'event', 'x'), (3, 2, 'exhibitor', NULL)",
            "INSERT INTO categories VALUES (1, 'Track', 1, 0), (2, 'Topic', 0, 1)",
            "INSERT INTO terms VALUES (1, 1, 'Cloud', '#f00'), (2, 2, 'ML', NULL), (3, 2, 'AI', '#0f0')");
        put(EventTermProvider.getContentUri(g), "event_id,term_id", "1,2", "1,3", "1,1");
        String json = "[{\"full_name\":\"Ann\",\"organization\":null,\"photo_url\":null},"
                + "{\"full_name\":\"Bob\",\"organization\":null,\"photo_url\":null}]";
        // In event 1's row, FAVORITE is 1 because its favorite row has a NULL fourth column, while
        // event 2's favorite row has 'x' and gives null. Speaker names go by position as "A||B".
        // ML and AI belong to the Topic category and are joined as "ML • AI", while Cloud, from
        // Track, fills CATEGORY_LIST_TERMS. The colors are AI's and Cloud's, since ML has none.
        // HIDE_TIMES follows approximated = 1.
        assertEquals(asList("1;Keynote;1;Hall;http://hall;1;A||B;" + json + ";ML \u2022 AI;Cloud;#0f0,#f00;1;event",
                            "2;Talk;null;Room;null;null;null;[];null;null;null;null;event"),
                rows(events, "_id", _ID, NAME, FAVORITE, LOCATION_NAME, LOCATION_URL, MAPPABLE,
                        SPEAKER_NAMES, SPEAKERS_JSON, CATEGORY_TERMS, CATEGORY_LIST_TERMS, CATEGORY_COLOR_TERMS, HIDE_TIMES, KIND));
    }

    @Test
    public void servesOneEventByIdAndALimitedList() {
        put(events, "_id,name", "1,A", "2,B", "3,C");
        // The long overload gives the item URI, which returns only event 2.
        assertEquals(asList("2;B"), rows(EventProvider.getContentUri(g, 2L), null, _ID, NAME));
        // The int overload limits the list, so 2 returns the first two rows by _id.
        assertEquals(asList("1;A", "2;B"), rows(EventProvider.getContentUri(g, 2), "_id", _ID, NAME));
    }

    @Test
    public void listsAnEventsSpeakersAndSurveysInJoinOrder() {
        eventsWithSpeakers();
        put(EventSpeakerProvider.getContentUri(g), "event_id,speaker_id,position", "2,1,0");
        put(SurveyProvider.getContentUri(g), "_id,name", "1,S1", "2,S2");
        put(EventSurveyProvider.getContentUri(g), "event_id,survey_id,position", "1,1,2", "1,2,1");
        // Only event 1's speakers are listed, by position (Ann 1, Bob 2); event 2's link to Bob is
        // left out.
        assertEquals(asList("Ann", "Bob"), rows(EventProvider.getSpeakersUri(g, 1), null, "full_name"));
        // S2 comes first because its position is 1, although it was inserted second.
        assertEquals(asList("S2", "S1"), rows(EventProvider.getSurveysUri(g, 1), null, "surveys.name"));
    }

    @Test
    public void reportsTypesAndRefusesUnknownUris() {
        String dir = "vnd.android.cursor.dir/vnd.zenmebex.";
        assertEquals(dir + "events", cr.getType(events));
        assertEquals("vnd.android.cursor.item/vnd.zenmebex.events", cr.getType(EventProvider.getContentUri(g, 1L)));
        assertEquals(dir + "speakers", cr.getType(EventProvider.getSpeakersUri(g, 1)));
        assertEquals(dir + "surveys", cr.getType(EventProvider.getSurveysUri(g, 1)));
        // "all" under the events URI matches no path, so querying it throws instead of returning
        // an empty cursor.
        Uri unknown = Uri.withAppendedPath(events, "all");
        assertThrows(IllegalArgumentException.class, () -> cr.query(unknown, null, null, null, null));
    }
}
