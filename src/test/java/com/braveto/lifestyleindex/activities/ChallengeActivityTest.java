/*
 * Robolectric tests that run ChallengeActivity and AddToChallenge against the shared
 * StandInServer. Each test signs in a fresh user and makes a friend account with an index of its
 * own. It then drives both sides: the friends' actions are posted straight to the server, while
 * this user's actions go through the views, notifications and broadcasts. Results are checked in
 * three places: the list adapter's LifeStyleModel rows, the DBHelper tables, and the server's own
 * states read through check_status. The app answers on background tasks, so most checks poll
 * through TestSupport.waitFor.
 */
package com.braveto.lifestyleindex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.model.LifeStyleModel;
import com.braveto.lifestyleindex.services.NotificationsHelper;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.ChallengeHelper;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.UpdateHelper;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The challenge list and add-to-challenge screens against the stand-in, with a friend's account on it. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {
    /**
     * Ids from TestSupport.newId, new in every test, so no test sees another's challenges on the
     * server.
     */
    private long me, friend;
    private String friendEmail;
    private ActivityController<ChallengeActivity> controller;
    /**
     * Looked up again by every openList, since each opening builds a new activity.
     */
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Starts the server, or reuses the running one, before the first upload below.
        TestSupport.server();
        me = TestSupport.newId();
        friend = newFriend("Bob");
        friendEmail = "bob" + friend + "@example.com";
        TestSupport.signIn(me, "Ann", "ann" + me + "@example.com");
        DBHelper.getInstance().cleardb(); // the DB singleton outlives each test's App
        // Requests from the challenge screens need the stored token, and findFriendToasts shows
        // one failing without it. updateToken fetches the token asynchronously, hence the wait.
        UpdateHelper.updateToken();
        assertTrue(TestSupport.waitFor(() -> !AppPreferences.getInstance().getString("Token", "").isEmpty()));
    }

    @After
    public void tearDown() {
        // Only tests that opened the list have a controller. Pausing, stopping and destroying it
        // ends the activity before the next test.
        if (controller != null) controller.pause().stop().destroy();
        DBHelper.getInstance().cleardb(); // leaves no rows to the next test class
    }

    /** An account with one measurement and its index (107) computed, as the friend's own app would. */
    static long newFriend(String name) throws Exception {
        long id = TestSupport.newId();
        TestSupport.upload("{\"accounts\":[{\"id\":" + id + ",\"name\":\"" + name + "\",\"email\":\"" + name.toLowerCase() + id + "@example.com\"}]}");
        // Epoch seconds. The measurement sits one minute before now, inside the range the index
        // request below covers, which runs from the fixed begingTimestamp up to now.
        long now = System.currentTimeMillis() / 1000;
        TestSupport.measure(id, now - 60, 12000, 2);
        TestSupport.post("lifestyle/request_life_style_index", "{\"userId\":" + id + ",\"isCompute\":1,\"begingTimestamp\":1400000000,\"endTimestamp\":" + now + "}");
        return id;
    }

    /** The friend's app sending a challenge to this user. */
    static void invites(long from, long to) throws Exception {
        // The sender goes in challengeUserId and the receiver in beChallengedUserId.
        TestSupport.post("lifestyle/addfriend", "{\"challengeUserId\":" + from + ",\"beChallengedUserId\":" + to + "}");
    }

    /** The stand-in's challenge states as the given user's side sees them. */
    static String states(long user) throws Exception {
        // The tests search this JSON as text for pieces such as "\"challengeStatus\":1" or
        // "\"id\"" instead of parsing it.
        return TestSupport.post("lifestyle/check_status", "{\"challengeUserId\":" + user + "}");
    }

    private void openList() {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already under way when this returns.
        controller = Robolectric.buildActivity(ChallengeActivity.class).setup();
        list = (ListView) controller.get().findViewById(R.id.listview);
    }

    /**
     * Returns the first row of that type, or null while there is none, so waitFor can poll on it.
     * The assertions here use type 3 for a request this user sent, 2 for one received, 1 for the
     * own entry and 0 for an accepted friend.
     */
    private LifeStyleModel row(int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LifeStyleModel m = (LifeStyleModel) list.getAdapter().getItem(i);
            if (m.type == type) return m;
        }
        return null;
    }

    private String name(int position) {
        return ((LifeStyleModel) list.getAdapter().getItem(position)).name;
    }

    private void layOut() {
        // A ListView creates child views only during layout, so it is measured and laid out at an
        // exact size before getChildAt can find rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
    }

    /**
     * Lays the list out again first, so the child views match the adapter's current rows. It then
     * finds the row by its text_name and clicks the given button in it; a missing name fails the
     * test.
     */
    private void click(String name, int button) {
        layOut();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.text_name)).getText().toString())) {
                v.findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError("no row of " + name);
    }

    private AddToChallenge addScreen() {
        controller.get().findViewById(R.id.add_friends).performClick();
        // Robolectric does not start the next activity by itself, so the intent produced by the
        // add_friends click is taken from the shadow and the activity is built from it.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        AddToChallenge add = Robolectric.buildActivity(AddToChallenge.class, next).setup().get();
        ((RadioButton) add.findViewById(R.id.r_email)).setChecked(true);
        return add;
    }

    @Test
    public void invitedFriendAcceptsAndShowsWithIndexThenDelete() throws Exception {
        // This user also gets a measurement and a computed index. historyData then loads it into
        // LifeStylePreferences, the same history data that
        // aLongListRanksRequestsLastAndCountsEachFriendOnce sets directly for the own entry.
        TestSupport.measure(me, System.currentTimeMillis() / 1000 - 60, 4000, 0);
        TestSupport.post("lifestyle/request_life_style_index", "{\"userId\":" + me + ",\"isCompute\":1,\"begingTimestamp\":1400000000,\"endTimestamp\":" + System.currentTimeMillis() / 1000 + "}");
        LifeStyleHelper.historyData();
        assertTrue(TestSupport.waitFor(() -> !LifeStylePreferences.getInstance().getHistorydata().isEmpty()));
        openList();
        AddToChallenge add = addScreen();
        ((EditText) add.findViewById(R.id.email_address)).setText(friendEmail);
        add.findViewById(R.id.add_friends).performClick();
        // The result area becomes visible only after the server has answered with the friend's
        // account, which also fills the name field.
        assertTrue(TestSupport.waitFor(() -> add.findViewById(R.id.new_friend_layout).getVisibility() == View.VISIBLE));
        assertEquals("Bob", ((TextView) add.findViewById(R.id.name)).getText().toString());
        add.findViewById(R.id.btnChallenge).performClick();
        // Sending the challenge closes the add screen.
        assertTrue(TestSupport.waitFor(add::isFinishing));

        // the list shows the sent request, waiting, and the polling task runs while it waits
        assertTrue(TestSupport.waitFor(() -> row(3) != null));
        assertEquals("Bob", row(3).name);
        assertNotNull(App.task);

        // the friend accepts on his side; the server's push makes the app resync
        TestSupport.post("lifestyle/accept_reject", "{\"id\":" + row(3).id + ",\"challengeStatus\":1}");
        // Sent as a JPush ACTION_MESSAGE_RECEIVED broadcast with the app's package as its
        // category, carrying a JSON message in EXTRA_MESSAGE.
        App.getInstance().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.braveto.lifestyleindex")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"statusCode\":\"1\",\"msgType\":5}"));
        assertTrue(TestSupport.waitFor(() -> row(0) != null));
        LifeStyleModel bob = (LifeStyleModel) list.getAdapter().getItem(0);
        assertEquals("Bob", bob.name);
        // After the accept, the friend ranks first with the index computed for his measurement
        // (107) and the own entry follows with 70. DBHelper agrees that 70 ranks second.
        assertEquals(107, bob.value);
        assertEquals(70, ((LifeStyleModel) list.getAdapter().getItem(1)).value);
        assertEquals(2, DBHelper.getInstance().getchallengePosition(70));
        // The accept also stored a notification, and loadNotifications lists it first.
        assertEquals(add.getString(R.string.notification_challenge_accepted, "Bob"), DBHelper.getInstance().loadNotifications().get(0).content);

        // The row disappears at once. The server and the local table follow asynchronously, hence
        // the two waits.
        click("Bob", R.id.trash_button);
        assertEquals(1, list.getAdapter().getCount());
        // Once the server holds no challenge for this user, its answer contains no "id" key at
        // all.
        assertTrue(TestSupport.waitFor(() -> !states(me).contains("\"id\"")));
        assertTrue(TestSupport.waitFor(() -> !DBHelper.getInstance().hasChallenges()));
    }

    @Test
    public void notificationAcceptActsOnTheChallengeItShows() throws Exception {
        invites(friend, me);
        openList();
        assertTrue(TestSupport.waitFor(() -> row(2) != null));
        // Receiving the request raised a notification whose second action is Accept; sending its
        // PendingIntent is what tapping the action does.
        Notification n = shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        assertEquals("Accept", n.actions[1].title.toString());
        n.actions[1].actionIntent.send();
        // The friend becomes an accepted row with his index 107, and the server records status 1
        // for the friend as the sender.
        assertTrue(TestSupport.waitFor(() -> row(0) != null && row(0).value == 107));
        assertTrue(states(friend).contains("\"challengeStatus\":1"));
    }

    @Test
    public void answersFromNotificationAndFromList() throws Exception {
        // Bob, Cy and Di invite this user in that order, so Di's request is the latest one.
        long cy = newFriend("Cy"), di = newFriend("Di");
        invites(friend, me);
        invites(cy, me);
        invites(di, me);
        openList();
        // Three received requests plus the own entry make four rows.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 4));
        // the notification shows the latest request, Di's: Reject acts on that one only
        Notification n = shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1002);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Di"));
        n.actions[0].actionIntent.send();
        assertTrue(TestSupport.waitFor(() -> states(di).contains("\"challengeStatus\":2")));
        // Checking that Cy stays at 0 shows the action did not also answer another request.
        assertTrue(states(cy).contains("\"challengeStatus\":0"));

        // Reopening builds a fresh activity and loads the list again. Di's rejected request is
        // gone, so three rows remain.
        controller.pause().stop().destroy();
        openList();
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3));
        // Rejecting from the row removes it at once, from three rows to two, before the server
        // confirms.
        click("Cy", R.id.no_button);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(TestSupport.waitFor(() -> states(cy).contains("\"challengeStatus\":2")));
        // Accepting from the row ranks Bob first with his index straight away, without waiting for
        // the resync.
        click("Bob", R.id.yes_button);
        assertEquals(107, row(0).value);
        assertTrue(TestSupport.waitFor(() -> states(friend).contains("\"challengeStatus\":1")));
        // each answer's resync may still be writing the table
        assertTrue(TestSupport.waitFor(() -> DBHelper.getInstance().loadChallenges().size() == 1));
    }

    @Test
    public void rowButtonsActOnTheEntryTheyShowAfterTheListReloads() throws Exception {
        long cy = newFriend("Cy");
        invites(friend, me);
        invites(cy, me);
        openList();
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3));
        // Names are read by position before any click, because which friend sits where depends on
        // the list's order. The test then follows each name rather than a fixed person.
        String accepted = name(2), rejected = name(1);
        click(accepted, R.id.yes_button);
        assertEquals(accepted, name(0)); // ranked at once, before the resync
        layOut();
        // the accept's resync reloads the list ranked: the accepted friend, the own entry, the pending one
        assertTrue(TestSupport.waitFor(() -> accepted.equals(name(0)) && rejected.equals(name(2))));
        click(rejected, R.id.no_button);
        // The own entry is still there, and only it and the accepted friend remain.
        assertNotNull(row(1));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(accepted, name(0));
        // The rejected name may belong to either friend, so the server state is read for whichever
        // id that is.
        assertTrue(TestSupport.waitFor(() -> states(rejected.equals("Cy") ? cy : friend).contains("\"challengeStatus\":2")));
    }

    @Test
    public void findFriendToasts() throws Exception {
        openList();
        AddToChallenge add = addScreen();
        // An empty field gives the validation toast before any request is made.
        add.findViewById(R.id.add_friends).performClick();
        assertEquals(add.getString(R.string.life_style_email_validation), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.email_address)).setText("not-an-email");
        add.findViewById(R.id.add_friends).performClick();
        assertEquals(add.getString(R.string.life_style_enter_valid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.email_address)).setText("nobody" + me + "@example.com");
        // A well-formed address that no account uses: the server's not-found answer gives the
        // toast and leaves the result area hidden.
        add.findViewById(R.id.add_friends).performClick();
        assertTrue(TestSupport.waitFor(() -> add.getString(R.string.life_style_email_not_found).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, add.findViewById(R.id.new_friend_layout).getVisibility());

        // a friend found while no token is stored: the error shows and the progress dialog closes
        AppPreferences.getInstance().putString("Token", "");
        ((EditText) add.findViewById(R.id.email_address)).setText(friendEmail);
        add.findViewById(R.id.add_friends).performClick();
        assertTrue(TestSupport.waitFor(() -> add.getString(R.string.life_style_error_in_response).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSyncThatChangesTheNameAndTheStatusReloadsTheList() throws Exception {
        invites(me, friend); // sent with no nickname, so the friend's account name shows
        openList();
        assertTrue(TestSupport.waitFor(() -> row(3) != null));
        // The friend's account is renamed and his side accepted directly on the server. With no
        // push broadcast, only the explicit resync below brings both changes in.
        TestSupport.upload("{\"accounts\":[{\"id\":" + friend + ",\"name\":\"Rob\"}]}");
        TestSupport.post("lifestyle/accept_reject", "{\"id\":" + row(3).id + ",\"challengeStatus\":1}");
        ChallengeHelper.resync("test");
        // The list reloads because the resync found changes, and the friend now shows first under
        // his new name.
        assertTrue(TestSupport.waitFor(() -> row(0) != null && "Rob".equals(row(0).name)));
    }

    /** Thirty-one stored challenges, a request among them: the own entry (30) ranks second, under the one friend at 40. */
    @Test
    public void aLongListRanksRequestsLastAndCountsEachFriendOnce() throws Exception {
        // The own entry's index comes from this history data: 30.
        LifeStylePreferences.getInstance().setHistorydata("{\"info\":[{\"lifestyleIndexValue\":30}]}");
        long top = TestSupport.newId();
        for (int i = 0; i < 31; i++) {
            // Rows 0 to 28 are friends with their own ids and index 10. The top friend owns two
            // rows: 29, a request (type 3, status 0), and 30, accepted (type 0). Both score 40.
            long user = i < 29 ? TestSupport.newId() : top; // the request (29) is a second row of the top friend's
            ContentValues row = new ContentValues();
            // user * 100 + i keeps row ids distinct, since i stays below 100.
            row.put("id", user * 100 + i);
            row.put("be_challenge_id", user);
            row.put("nickName", "F" + i);
            row.put("challengeStatus", i == 29 ? 0 : 1);
            row.put("type", i == 29 ? 3 : 0);
            DBHelper.getInstance().insert("table_challenges", row);
            // Stores each user's index under its id, where the list and the ranking read it; the
            // top friend's entry is written twice with the same value.
            LifeStylePreferences.getInstance().setUserdata(String.valueOf(user), "{\"info\":[{\"lifestyleIndexValue\":" + (user == top ? 40 : 10) + "}]}");
        }
        // Each friend counts once: only the top friend's 40 beats 30, so the own entry ranks 2 in
        // both DBHelper and NotificationsHelper, even though the top friend has two rows.
        assertEquals(2, DBHelper.getInstance().getchallengePosition(30));
        assertEquals(2, NotificationsHelper.getChallengeIndex());
        openList();
        // 31 stored rows plus the own entry give 32 adapter rows.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 32));
        assertEquals(40, ((LifeStyleModel) list.getAdapter().getItem(0)).value);
        assertEquals(1, ((LifeStyleModel) list.getAdapter().getItem(1)).type);
        // The request sorts to the end at position 31, after all 29 friends at 10.
        assertEquals(3, ((LifeStyleModel) list.getAdapter().getItem(31)).type);
    }
}
