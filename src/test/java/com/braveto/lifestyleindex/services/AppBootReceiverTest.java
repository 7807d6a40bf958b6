/*
 * Calls AppBootReceiver directly with a boot intent under Robolectric, then reads the results from
 * the shadows of the notification and alarm managers: a running NotificationService, a count of
 * alarms and the extras of the ongoing notification. Every test starts from one full create and
 * destroy of NotificationService and ends by stopping the service and draining the main looper, so
 * the running flag and the posted notification of one test do not carry into the next.
 */
package com.braveto.lifestyleindex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After boot a signed-in user gets the notification service (with its ongoing notification) and
 * the four alarms back; a signed-out one gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBootReceiverTest {
    private App app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        TestSupport.server();
        // a service that an earlier test in this sandbox created may still count as running
        Robolectric.buildService(NotificationService.class).create().destroy();
        app = App.getInstance();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        app.stopNotificationService();
        // Draining the main looper here runs whatever the stop left queued on the UI thread inside
        // this test, not at the start of the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every alarm the shadow AlarmManager holds, whatever its action; the signed-in test
     * expects exactly four.
     */
    private int alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    /**
     * Reads one extra of the notification posted under LifestyleNotifications.APP_NOTIFICATION;
     * null means no such notification is showing, which is how the tests see that the ongoing
     * notification has gone.
     */
    private CharSequence ongoing(String key) {
        Notification n = shadowOf(nm).getNotification(LifestyleNotifications.APP_NOTIFICATION);
        return n == null ? null : n.extras.getCharSequence(key);
    }

    @Test
    public void bootForSignedInUserStartsTheServiceAndTheAlarms() throws Exception {
        long id = TestSupport.newId();
        TestSupport.signIn(id, "Ann" + id, "ann" + id + "@example.com");

        // The receiver is called directly rather than through a broadcast, and the looper is idled
        // so that work it queued on the main thread runs before the checks.
        new AppBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotificationService.isNotificationRunning());
        assertEquals(4, alarms());
        assertEquals("Lifestyle Index", String.valueOf(ongoing(Notification.EXTRA_TITLE)));

        // a minute after boot the history is fetched
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // waitFor polls because the answer can arrive after idleFor returns; the check only looks
        // for a success status in the stored history JSON, not at its entries.
        assertTrue(TestSupport.waitFor(() -> LifeStylePreferences.getInstance().getHistorydata().contains("\"statusCode\":\"200\"")));

        // the ongoing notification shows the latest index and its date on an update
        LifeStylePreferences.getInstance().setHistorydata(
                "{\"statusCode\":\"200\",\"info\":[{\"lifestyleIndexValue\":70,\"measureTimestamp\":1700000000}]}");
        // The history set just above has one entry, index 70 at timestamp 1700000000, so the title
        // reads 70, and the expected text is built with the same AppUtil formatter, so it matches
        // whatever the test machine's time zone is.
        NotificationService.sendNotificationUpdate(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lifestyle index 70", String.valueOf(ongoing(Notification.EXTRA_TITLE)));
        assertEquals("Calculated on " + AppUtil.getDateCurrentTimeZone(1700000000, false), String.valueOf(ongoing(Notification.EXTRA_TEXT)));

        // logout stops the service and its ongoing notification goes
        app.stopNotificationService();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NotificationService.isNotificationRunning());
        assertNull(ongoing(Notification.EXTRA_TITLE));
    }

    @Test
    public void bootForSignedOutUserDoesNothing() {
        new AppBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling a full minute also covers anything that would only start after the delay that the
        // signed-in case waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(NotificationService.isNotificationRunning());
        assertEquals(0, alarms());
        assertNull(ongoing(Notification.EXTRA_TITLE));
        // No bound connection either, so for a signed-out user the receiver neither starts nor
        // binds anything.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
