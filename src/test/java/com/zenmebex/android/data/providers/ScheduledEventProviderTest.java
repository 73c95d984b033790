/*
 * Checks the schedule provider, which unites favorited or assigned events, personal events and
 * meetings into one sorted list. It applies the selection across all of them, collapses duplicate
 * days on the tab URI and refuses every write. schedule() seeds rows that each show one inclusion
 * or exclusion rule.
 */
package com.zenmebex.android.data.providers;

import static com.zenmebex.android.data.providers.EventProvider.Columns.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduledEventProviderTest extends ProviderTestBase {
    final Uri scheduled = ScheduledEventProvider.getContentUri(g);

    void schedule() {
        put(EventProvider.getContentUri(g), "_id,name,day,starts_at,location_id",
                "1,Fav,Mon,09,1", "2,Assigned,Tue,08,", "3,Unfaved,Mon,07,", "4,Other,Mon,07,");
        // Event 1 is favorited. Event 3's favorite has 'x' and event 4's favorite is for a
        // speaker, so both stay out. Event 2 comes in only through assigned_events. Personal event
        // 11 is removed.
        sql("INSERT INTO locations (_id, name) VALUES (1, 'Hall'), (2, 'Room')",
            "INSERT INTO favorite_resources VALUES (1, 1, 'event', NULL), (2, 3, 'event', 'x'), (3, 4, 'speaker', NULL)",
            "INSERT INTO assigned_events VALUES (1, 2)",
            "INSERT INTO personal_events (_id, name, day, starts_at, removed_at) "
                    + "VALUES (10, 'Lunch', 'Mon', '12', NULL), (11, 'Gone', 'Mon', '06', 'x'), (12, 'Dinner', 'Tue', '20', NULL)",
            "INSERT INTO meetings (_id, name, location_id, day, starts_at) VALUES (20, 'Chat', 2, 'Tue', '10')");
    }

    @Test
    public void unitesEventsPersonalEventsAndMeetingsSortedAsAWhole() {
        schedule();
        // The sort on starts_at is applied to the united rows, so the meeting at 10 falls between
        // the events and the personal events, and its location resolves to Room.
        assertEquals(asList("2;Assigned;event;08;null", "1;Fav;event;09;Hall", "20;Chat;meeting;10;Room",
                            "10;Lunch;personal_event;12;null", "12;Dinner;personal_event;20;null"),
                rows(scheduled, "starts_at", _ID, NAME, KIND, STARTS_AT, LOCATION_NAME));
    }

    @Test
    public void appliesTheSelectionToEachHalf() {
        schedule();
        // Only the Monday rows come back, which are Fav and Lunch; the Tuesday event, personal
        // event and meeting are filtered out.
        assertEquals(asList("1;Mon", "10;Mon"), rows(scheduled, "day = ?", new String[] { "Mon" }, "_id", _ID, DAY));
    }

    @Test
    public void tabsCollapseDuplicateRows() {
        schedule();
        assertEquals(asList("Mon", "Mon", "Tue", "Tue", "Tue"), rows(scheduled, DAY, DAY));
        // The plain URI repeats each day once per row, while the tab URI gives each day once.
        assertEquals(asList("Mon", "Tue"), rows(ScheduledEventProvider.getTabContentUri(g), DAY, DAY));
    }

    @Test
    public void refusesEveryWrite() {
        ContentValues values = row("name", "x");
        assertThrows(UnsupportedOperationException.class, () -> cr.insert(scheduled, values));
        assertThrows(UnsupportedOperationException.class, () -> cr.bulkInsert(scheduled, new ContentValues[] { values }));
        assertThrows(UnsupportedOperationException.class, () -> cr.update(scheduled, values, null, null));
        assertThrows(UnsupportedOperationException.class, () -> cr.delete(scheduled, null, null));
    }
}
