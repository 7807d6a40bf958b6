/*
 * Tests HistoryActivity and HistoryDetailActivity using index entries created on the test server
 * for a freshly signed-in user. entry() records a measurement and asks for the index, which adds
 * one history entry. LifeStyleHelper.historyData then fetches the history into
 * LifeStylePreferences, where the screens read it. The list shows one row per entry, newest first,
 * and the Details button opens a table with one column per entry and eight labelled rows.
 */
package com.braveto.lifestyleindex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The history list and, from its Details button, the history table, fed by the stand-in's entries. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * A new id for every test, so the server holds no entries for this user until a test adds
     * them.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        me = TestSupport.newId();
        TestSupport.signIn(me, "Ann", "ann" + me + "@example.com");
    }

    /** A measurement, then the app's own index request, which makes the stand-in add an entry. */
    private void entry(long time, int steps, int mood) throws Exception {
        TestSupport.measure(me, time, steps, mood);
        TestSupport.requestIndex();
    }

    /**
     * Returns the text of a TextView inside a list row or a table cell.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listAndTableShowEveryEntryNewestFirst() throws Exception {
        // Times sent to the server are in seconds.
        long now = System.currentTimeMillis() / 1000;
        entry(now - 7200, 4000, 0);
        entry(now - 60, 12000, 2);
        // Fetches the history before the screen opens and waits until it is cached, so
        // HistoryActivity finds data when it starts.
        LifeStyleHelper.historyData();
        assertTrue(TestSupport.waitFor(() -> !LifeStylePreferences.getInstance().getHistorydata().isEmpty()));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listview);
        // The adapter fills asynchronously; a count of two means both entries came back.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        // The newer entry, with 12000 steps, is item 0 with 107; the older one, with 4000 steps,
        // is item 1 with 70.
        assertEquals(107, ((LifeStyleModel) list.getAdapter().getItem(0)).value);
        assertEquals(70, ((LifeStyleModel) list.getAdapter().getItem(1)).value);
        // The row's level text is the label that ChallengeActivity.scale gives for 107.
        assertEquals(ChallengeActivity.scale(107), text(list.getAdapter().getView(0, null, list), R.id.text_level));
        assertEquals(View.GONE, history.findViewById(R.id.no_history_data).getVisibility());

        // Details starts the table screen and fetches the detail data; the wait below covers that
        // fetch before the table is built.
        history.findViewById(R.id.details).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TestSupport.waitFor(() -> !LifeStylePreferences.getInstance().getHistoryDetailsData().isEmpty()));
        HistoryDetailActivity table = Robolectric.buildActivity(HistoryDetailActivity.class, next).setup().get();
        LinearLayout labels = (LinearLayout) table.findViewById(R.id.h_layout1);
        LinearLayout columns = (LinearLayout) table.findViewById(R.id.h_layout2);
        // The table has one column per entry, newest at index 0, while labels holds the eight row
        // names. Cells 4, 6 and 7 are mood, sleep and steps: mood 2 reads excellent and mood 0
        // reads low.
        assertTrue(TestSupport.waitFor(() -> columns.getChildCount() == 2));
        assertEquals(8, labels.getChildCount());
        LinearLayout newest = (LinearLayout) columns.getChildAt(0), oldest = (LinearLayout) columns.getChildAt(1);
        assertEquals(table.getString(R.string.mood_value_excellent), text(newest.getChildAt(4), R.id.h_item));
        assertEquals(table.getString(R.string.mood_value_low), text(oldest.getChildAt(4), R.id.h_item));
        assertEquals(table.getString(R.string.sleep_excellent), text(newest.getChildAt(6), R.id.h_item));
        assertEquals("12000", text(newest.getChildAt(7), R.id.h_item));
        assertEquals("4000", text(oldest.getChildAt(7), R.id.h_item));
    }

    @Test
    public void noEntriesShowsTheNoDataText() throws Exception {
        // Fetches the history while there are no entries; once the empty answer arrives the
        // no-data text turns visible and the list stays empty.
        LifeStyleHelper.historyData();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(() -> history.findViewById(R.id.no_history_data).getVisibility() == View.VISIBLE));
        assertEquals(0, ((ListView) history.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
