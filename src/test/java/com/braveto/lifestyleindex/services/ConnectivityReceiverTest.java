/*
 * Stores a last-index time, sends a real connectivity broadcast through the App, and reads the
 * time back: a changed value means the receiver asked for an index and the answer restamped the
 * time.
 */
package com.braveto.lifestyleindex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A connectivity change asks for a new index when the last one is older than three hours. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
    private static final String LAST = "com.braveto.last_index_time";

    /**
     * When a request is expected it polls until the stored time changes; otherwise it sleeps 300
     * ms to give a request that should not happen the chance to write before the value is read
     * back.
     */
    private static long afterConnectivityChange(long lastIndexTime, boolean asks) throws Exception {
        LifeStylePreferences.getInstance().putLong(LAST, lastIndexTime);
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        if (asks) TestSupport.waitFor(() -> LifeStylePreferences.getInstance().getLong(LAST, 0) != lastIndexTime);
        else Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return LifeStylePreferences.getInstance().getLong(LAST, 0);
    }

    @Test
    public void requestsTheIndexOnlyForASignedInUserWhenTheLastIsOld() throws Exception {
        TestSupport.server();
        long now = System.currentTimeMillis();
        // old lies one minute past the span ScheduleHelper.newIndexTime() gives; recent is one
        // hour back, which the checks expect to count as fresh.
        long old = now - ScheduleHelper.newIndexTime() - 60000, recent = now - 3600000;
        assertEquals(old, afterConnectivityChange(old, false)); // signed out: nothing

        long id = TestSupport.newId();
        TestSupport.signIn(id, "Ann" + id, "ann" + id + "@example.com");
        assertEquals(recent, afterConnectivityChange(recent, false));
        // The new stamp is at least the test's start time, so it came from the answer and not from
        // the value stored beforehand.
        assertTrue(afterConnectivityChange(old, true) >= now); // asked, and the answer stamped the time
    }
}
