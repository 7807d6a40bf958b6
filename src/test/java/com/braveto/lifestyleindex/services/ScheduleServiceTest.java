/*
 * Runs each alarm as it would fire: calls ScheduleReceiver directly, takes the service intent it
 * started from the shadow application, runs ScheduleService's start command on it, and waits until
 * the shadow AlarmManager holds a new alarm for the same action. setUp empties the database
 * singleton and signs in a new user id, so counts of notifications and challenges start from zero
 * in each test. Helpers seed the cached index history and read posted notifications by id, and
 * post() calls the Config URLs directly to build a friend and a challenge.
 */
package com.braveto.lifestyleindex.services;

import static com.braveto.lifestyleindex.TestSupport.measure;
import static com.braveto.lifestyleindex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.activities.NotificationActivity;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.http.HttpPostClient;
import com.braveto.lifestyleindex.utils.ChallengeHelper;
import com.braveto.lifestyleindex.utils.Config;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.NotificationHelper;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Each alarm: ScheduleReceiver hands its action to ScheduleService, which does the action's work
 * against the stand-in and sets its own next alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleServiceTest {
    private App app;
    private long id;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = App.getInstance();
        DBHelper.getInstance().cleardb(); // the DB singleton outlives each test's App
        id = TestSupport.newId();
        TestSupport.signIn(id, "Ann" + id, "ann" + id + "@example.com");
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The action's alarm fires: the receiver starts the service, which handles it and sets the next one. */
    private void fire(String action, long span) throws Exception {
        long before = System.currentTimeMillis();
        // The alarm scheduled before firing, or null on the first firing; the wait below compares
        // by identity, so it ends once the action's alarm is any other object.
        ShadowAlarmManager.ScheduledAlarm last = alarm(action);
        new ScheduleReceiver().onReceive(app, new Intent(app, ScheduleReceiver.class).setAction(action));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScheduleService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1; the wait that follows allows for the
        // work finishing after startCommand returns.
        Robolectric.buildService(ScheduleService.class, start).create().startCommand(0, 1);
        assertTrue(waitFor(() -> alarm(action) != last));
        long at = alarm(action).getTriggerAtMs();
        // The trigger time must be span after some moment during the firing; for example with span
        // 3600000 and a firing between 1000 and 1200 ms, it must lie within 3601000 to 3601200.
        assertTrue(at >= before + span && at <= System.currentTimeMillis() + span);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Matches on the action of the intent saved in the alarm's PendingIntent, and returns the
        // first such alarm or null when there is none.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        return null;
    }

    private String text(int notificationId) {
        Notification n = shadowOf(nm).getNotification(notificationId);
        // Null when nothing is posted under the id, otherwise the notification's body text as a
        // String.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static void history(int index) {
        // A one-entry history in the cached format, with the given index and a fixed timestamp.
        LifeStylePreferences.getInstance().setHistorydata(
                "{\"statusCode\":\"200\",\"info\":[{\"lifestyleIndexValue\":" + index + ",\"measureTimestamp\":1700000000}]}");
    }

    @Test
    public void newIndexComputesTheIndexAndNotifiesWhenItRose() throws Exception {
        history(40);
        // A measurement ten minutes back gives the new-index job data to compute from; the checks
        // below expect index 100 from it, up from the cached 40.
        measure(id, System.currentTimeMillis() / 1000 - 600, 10000, 2);
        fire(ScheduleHelper.ACTION_NEW_INDEX, ScheduleHelper.TIME_NEW_INDEX);
        // A non-zero last-index time is the sign that the computation has finished.
        assertTrue(waitFor(() -> LifeStylePreferences.getInstance().getLong("com.braveto.last_index_time", 0) > 0));
        // the history is fetched 50 s after the index was computed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(waitFor(() -> text(NotificationHelper.NOTIFICATION_HOURLY) != null));
        // The index rose from 40 to 100, so the "index ready" text is posted, saved as the first
        // row of the notification table, and counted once by NotificationActivity.
        assertEquals(app.getString(R.string.notification_your_index_ready), text(NotificationHelper.NOTIFICATION_HOURLY));
        assertEquals(100, LifeStyleHelper.getIndex());
        assertEquals(1, NotificationActivity.get_notification_count());
        assertEquals(app.getString(R.string.notification_your_index_ready), DBHelper.getInstance().loadNotifications().get(0).content);
    }

    @Test
    public void measurementStatusNotifiesOnlyWhenNothingArrivedInTheInterval() throws Exception {
        fire(ScheduleHelper.ACTION_HELO_STATUS, ScheduleHelper.TIME_HELO_STATUS);
        // With no measurement stored, the status job posts the "measurements missing" text and
        // stores it as one row.
        assertTrue(waitFor(() -> text(NotificationHelper.NOTIFICATION_HOURLY_3) != null));
        assertEquals(app.getString(R.string.notification_helo_measurements_missing), text(NotificationHelper.NOTIFICATION_HOURLY_3));
        assertEquals(1, DBHelper.getInstance().loadNotifications().size());

        // Clears posted notifications so that a null text() later means the second firing posted
        // nothing.
        nm.cancelAll();
        // The checks expect a measurement one hour back to count as arrived within the interval,
        // so the second firing stays silent and the stored count stays 1.
        measure(id, System.currentTimeMillis() / 1000 - 3600, 4000, 1);
        fire(ScheduleHelper.ACTION_HELO_STATUS, ScheduleHelper.TIME_HELO_STATUS);
        // The silent path gives nothing to wait for, so a fixed pause and an idle give any late
        // post a chance to show before the null check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(text(NotificationHelper.NOTIFICATION_HOURLY_3));
        assertEquals(1, DBHelper.getInstance().loadNotifications().size());
    }

    @Test
    public void notificationsPostTheTextOfTheIndexBand() throws Exception {
        fire(ScheduleHelper.ACTION_NOTIFICATIONS, ScheduleHelper.TIME_NOTIFICATIONS);
        // With no cached history, no band text is posted.
        assertNull(text(NotificationHelper.NOTIFICATION_HOURLY)); // no index yet: nothing
        history(70);
        fire(ScheduleHelper.ACTION_NOTIFICATIONS, ScheduleHelper.TIME_NOTIFICATIONS);
        // 70 falls in the band whose text is notification_good and 112 in the one for
        // notification_top_of_world; a count of 2 shows that the first, empty firing added
        // nothing.
        assertEquals(app.getString(R.string.notification_good), text(NotificationHelper.NOTIFICATION_HOURLY));
        history(112);
        fire(ScheduleHelper.ACTION_NOTIFICATIONS, ScheduleHelper.TIME_NOTIFICATIONS);
        assertEquals(app.getString(R.string.notification_top_of_world), text(NotificationHelper.NOTIFICATION_HOURLY));
        assertEquals(2, NotificationActivity.get_notification_count());
    }

    @Test
    public void dailyPostsTheRankAmongAcceptedChallengesElseATip() throws Exception {
        fire(ScheduleHelper.ACTION_NOTIFICATIONS_DAILY, ScheduleHelper.TIME_NOTIFICATIONS_DAILY);
        // With no challenges, the daily job falls back to a tip.
        assertEquals(app.getString(R.string.notification_tips_send_challenge_requests), text(NotificationHelper.NOTIFICATION_DAILY));

        // a friend with index 100 accepted the user's challenge; the user's own index is 40
        long friend = TestSupport.newId();
        TestSupport.upload("{\"accounts\":[{\"id\":" + friend + ",\"name\":\"Bob\",\"email\":\"bob" + friend + "@example.com\"}]}");
        measure(friend, System.currentTimeMillis() / 1000 - 600, 10000, 2);
        long now = System.currentTimeMillis() / 1000;
        // Asks the server to compute the friend's index over a span ending now, so the friend has
        // an index to rank by.
        post(Config.request_life_style_index(), "userId", friend, "isCompute", 1, "begingTimestamp", 1400000000, "endTimestamp", now);
        String added = post(Config.addfriend(), "challengeUserId", id, "beChallengedUserId", friend,
                "challengeAccount", "ann" + id + "@example.com", "beChallengedAccount", "bob" + friend + "@example.com", "nickName", "Bob");
        // The greedy leading .* makes the group take the digits of the last "id" field in the
        // answer; for {"a":{"id":7},"b":{"id":12}} it gives "12".
        String challenge = added.replaceAll("(?s).*\"id\":(\\d+).*", "$1");
        post(Config.accept_reject(), "id", challenge, "challengeStatus", 1);
        // resync loads the accepted challenge into the local DB; waitFor allows for that finishing
        // later.
        ChallengeHelper.resync("test");
        assertTrue(waitFor(() -> DBHelper.getInstance().hasChallenges()));
        history(40);

        fire(ScheduleHelper.ACTION_NOTIFICATIONS_DAILY, ScheduleHelper.TIME_NOTIFICATIONS_DAILY);
        // The friend at 100 ahead of the user at 40 puts the user in position 2 of the formatted
        // string.
        assertEquals(app.getString(R.string.notification_your_challenge_position, 2), text(NotificationHelper.NOTIFICATION_DAILY));
    }

    private static String post(String url, Object... pairs) {
        HashMap<String, String> params = new HashMap<>();
        // Arguments alternate key and value; values go through String.valueOf, so numbers and ids
        // fill the String map as their digits.
        for (int i = 0; i < pairs.length; i += 2) params.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return HttpPostClient.postRequest(url, params).response();
    }
}
