/*
 * Drives NotificationActivity under Robolectric, using notifications stored through
 * NotificationsHelper and read back from the DBHelper singleton. Each test runs
 * TestSupport.server() and then empties the database, so the counts asserted below start from
 * zero. The first test follows the screen through its use. Opening it marks the stored rows as
 * read and lists them newest first. The cross on a row deletes it, and a row stored while the
 * screen is open is listed too. The second test checks where leaving the screen goes, which
 * depends on whether the activity is the task root and on the from-index extra.
 */
package com.braveto.lifestyleindex.activities;

import static com.braveto.lifestyleindex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.services.NotificationsHelper;
import com.braveto.lifestyleindex.widgets.BadgeDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stored notifications: the unread badge, the list, deleting a row, leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
        DBHelper.getInstance().cleardb(); // the DB singleton outlives each test's App
    }

    private static String row(ListView lv, int i) {
        // Runs pending main-looper work first, so the list has laid out its current rows before
        // getChildAt reads one; otherwise the child could be missing or stale after an adapter
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) lv.getChildAt(i).findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void listShowsAndDeletesStoredRows() throws Exception {
        NotificationsHelper.addtoNotifications("First note", 1);
        // The short pause gives the two notes different store times, so the newest-first order
        // asserted below tells them apart.
        Thread.sleep(5);
        NotificationsHelper.addtoNotifications("Second note", 3);
        // Both rows count as unread before the screen exists, whatever the second argument passed
        // with them.
        assertEquals(2, NotificationActivity.get_notification_count());

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // setup() runs create, start and resume, and by then the unread count has already dropped
        // to zero.
        assertEquals(0, NotificationActivity.get_notification_count()); // read on open
        assertEquals("Notifications", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView lv = (ListView) activity.findViewById(R.id.listview);
        // The list fills after the activity is up, so waitFor polls the adapter instead of
        // asserting right away.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
        assertTrue(row(lv, 0).startsWith("Second note ")); // newest first, then how long ago
        assertTrue(row(lv, 1).startsWith("First note "));

        // The cross removes the row from the adapter and the database synchronously, so no wait is
        // needed; "First note" moves up to index 0.
        lv.getChildAt(0).findViewById(R.id.cross).performClick();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(1, DBHelper.getInstance().loadNotifications().size());
        assertTrue(row(lv, 0).startsWith("First note "));

        // one stored while the screen is open shows up at once
        NotificationsHelper.addtoNotifications("Third note", 1);
        // The new row arrives the same way as the first load, so this waits again; being newest,
        // it goes to the top.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
        assertTrue(row(lv, 0).startsWith("Third note "));

        // the title bar's badge shows the unread count
        activity.showpendingNotifications(3);
        ImageButton icon = (ImageButton) activity.findViewById(R.id.ic_pending_notifications);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(((LayerDrawable) icon.getDrawable()).findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
    }

    @Test
    public void backGoesToTheDashboardWhenOpenedFromOutsideTheApp() {
        NotificationActivity outside = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Task root is set after setup, so it only affects the click. With no screen behind it,
        // leaving starts Dashboard and finishes.
        shadowOf(outside).setIsTaskRoot(true);
        outside.findViewById(R.id.nav_button).performClick();
        assertEquals(Dashboard.class.getName(), shadowOf(outside).getNextStartedActivity().getComponent().getClassName());
        assertTrue(outside.isFinishing());

        // With KEY_FROM_INDEX set and a screen behind it, back only finishes: nothing is started
        // and the slide-in-right enter animation is pending.
        Intent fromIndex = new Intent(App.getInstance(), NotificationActivity.class).putExtra(NotificationActivity.KEY_FROM_INDEX, true);
        NotificationActivity inside = Robolectric.buildActivity(NotificationActivity.class, fromIndex).setup().get();
        shadowOf(inside).setIsTaskRoot(false);
        inside.onBackPressed();
        assertTrue(inside.isFinishing());
        assertEquals(null, shadowOf(inside).getNextStartedActivity());
        assertEquals(R.anim.anim_slide_in_right, shadowOf(inside).getPendingTransitionEnterAnimationResourceId());
    }
}
