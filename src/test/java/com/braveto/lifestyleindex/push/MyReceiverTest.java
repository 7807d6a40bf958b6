/*
 * Sends custom push messages as the push client broadcasts them, and checks that only statusCode
 * "1" with msgType 5 makes the app fetch challenges and history again into DBHelper and
 * LifeStylePreferences. The server first gets a friend challenging the user, a measurement and a
 * computed index, so the resync has data to bring back.
 */
package com.braveto.lifestyleindex.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A custom push message as the push client delivers it: only statusCode "1" with msgType 5 resyncs. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /**
     * The category is the app's package, so the broadcast matches the receiver's filter, and the
     * payload goes in EXTRA_MESSAGE.
     */
    private static void push(String message) {
        App.getInstance().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory("com.braveto.lifestyleindex").putExtra(JPushInterface.EXTRA_MESSAGE, message));
    }

    @Test
    public void challengeMessageResyncsChallengesAndHistory() throws Exception {
        TestSupport.server();
        long me = TestSupport.newId(), friend = TestSupport.newId();
        TestSupport.signIn(me, "Ann", "ann" + me + "@example.com");
        DBHelper.getInstance().cleardb(); // the DB singleton outlives each test's App
        TestSupport.upload("{\"accounts\":[{\"id\":" + friend + ",\"name\":\"Bob\",\"email\":\"bob" + friend + "@example.com\"}]}");
        // The friend challenges the signed-in user, so a resync finds a challenge.
        TestSupport.post("lifestyle/addfriend", "{\"challengeUserId\":" + friend + ",\"beChallengedUserId\":" + me + "}");
        long now = System.currentTimeMillis() / 1000;
        TestSupport.measure(me, now - 60, 8000, 1);
        TestSupport.post("lifestyle/request_life_style_index", "{\"userId\":" + me + ",\"isCompute\":1,\"begingTimestamp\":1400000000,\"endTimestamp\":" + now + "}");

        // The wrong msgType, the wrong statusCode and non-JSON text must all be ignored without
        // crashing the receiver.
        push("{\"statusCode\":\"1\",\"msgType\":4}");
        push("{\"statusCode\":\"0\",\"msgType\":5}");
        push("not json");
        // Nothing should happen, so there is no event to wait for. Instead the looper runs for
        // about a second before the state is checked.
        for (int i = 0; i < 20; i++) { // a second for any request these might have made
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(DBHelper.getInstance().hasChallenges());
        assertTrue(LifeStylePreferences.getInstance().getHistorydata().isEmpty());

        push("{\"statusCode\":\"1\",\"msgType\":5}");
        assertTrue(TestSupport.waitFor(() -> DBHelper.getInstance().hasChallenges()
                && !LifeStylePreferences.getInstance().getHistorydata().isEmpty()));
        NotificationManager nm = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The resync also posts a notification with id 1002, which may appear after the data does.
        assertTrue(TestSupport.waitFor(() -> shadowOf(nm).getNotification(1002) != null));
        DBHelper.getInstance().cleardb(); // leaves no rows to the next test class
    }
}
