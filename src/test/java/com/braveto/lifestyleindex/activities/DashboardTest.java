/*
 * Robolectric tests drive Dashboard through its launch, a panel toggle, logout, the companion-app
 * checks and the jump to ProfileActivity. Each test gets a fresh user id in setUp. Most tests go
 * through dashboard(), which signs that user in and installs a companion package so the launch
 * takes the normal path. A successful launch starts the notification service, so tearDown stops it
 * on App and the next test starts without it. The dialog tests skip dashboard() and set up the
 * sign-in and package themselves, reading the message through dialogText.
 */
package com.braveto.lifestyleindex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.services.NotificationService;
import com.braveto.lifestyleindex.services.ScheduleHelper;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.RetroJson;
import com.braveto.lifestyleindex.utils.RetrofitObject2;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Dashboard, its panels, logout and the profile screen, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * New for every test from TestSupport.newId, so users, and the emails built from the id, don't
     * collide between tests.
     */
    private long id;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        id = TestSupport.newId();
    }

    @After
    public void tearDown() {
        // Stops the service that a full Dashboard launch starts, so its running state does not
        // carry into the next test.
        App.getInstance().stopNotificationService();
    }

    /**
     * Sign-in comes first, then the companion package, then the activity, because the launch
     * checks both; without the package the launch would show the not-installed dialog instead of
     * the panels.
     */
    private Dashboard dashboard() throws Exception {
        TestSupport.signIn(id, "Eve", "eve" + id + "@example.com");
        SignInTest.installCompanion("com.braveto.hekaplus", 2017122914);
        Dashboard activity = Robolectric.buildActivity(Dashboard.class).setup().get();
        // A running notification service shows the launch went all the way through, which the
        // tests below rely on.
        assertTrue(NotificationService.isNotificationRunning());
        return activity;
    }

    @Test
    public void withoutALoginDashboardGoesToLogin() throws Exception {
        // There is no signIn call here, so the launch finds no login and must hand over to
        // LoginActivity.
        Dashboard activity = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPanelOpensAndCloses() throws Exception {
        Dashboard activity = dashboard();
        // The message names the cause if a dialog did appear, which would mean the installed
        // package was not accepted.
        assertNull("companion app found", ShadowAlertDialog.getLatestAlertDialog());
        TextView title = (TextView) activity.findViewById(R.id.tag_line_title);
        // Opening the activity panel switches the title and tag line to the activity texts, shows
        // only the activity tooltip arrow and hides the bottom bar.
        activity.findViewById(R.id.btn_activity).performClick();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(activity.getString(R.string.tag_activity), title.getText().toString());
        assertEquals(activity.getString(R.string.tag_line_activity), ((TextView) activity.findViewById(R.id.tag_line)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tooltip_nav_up_activity).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tooltip_nav_up_wellness).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_layout).getVisibility());

        // Closing reverses every change: the title and scroll view are gone, the tooltip is hidden
        // again and the bottom bar is back.
        activity.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_view).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tooltip_nav_up_activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
    }

    @Test
    public void logoutClearsTheLoginAndTheStores() throws Exception {
        Dashboard activity = dashboard();
        // the start refreshes the token and fetches the history
        assertTrue(TestSupport.waitFor(() -> !AppPreferences.getInstance().getString("Token", "").isEmpty()
                && !LifeStylePreferences.getInstance().getHistorydata().isEmpty()));
        // A notification row with only a type is enough for loadNotifications to return something
        // that logout must then delete.
        ContentValues row = new ContentValues();
        row.put("type", 1);
        DBHelper.getInstance().insert("table_notification", row);
        assertTrue(DBHelper.getInstance().loadNotifications().size() > 0);
        // Schedules the reminders so logout has alarms to cancel; ScheduleHelper sets up four of
        // them here.
        ScheduleHelper.schedule(activity);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());

        // After logout the test checks every store that the start and the setup above filled: the
        // login flag, user id, token, cached history, notification table, alarm PendingIntents,
        // JPush and the bound service.
        activity.findViewById(R.id.logout).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginActivity.islogin());
        assertEquals("", AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", ""));
        assertEquals("", AppPreferences.getInstance().getString("Token", ""));
        assertEquals("", LifeStylePreferences.getInstance().getHistorydata());
        assertEquals(0, DBHelper.getInstance().loadNotifications().size());
        // Each scheduled alarm's PendingIntent must report itself cancelled.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            assertTrue(shadowOf(alarm.operation).isCanceled());
        assertTrue(JPushInterface.isPushStopped(App.getInstance()));
        // Exactly one connection is unbound, namely the service binding that logout releases.
        assertEquals(1, shadowOf(App.getInstance()).getUnboundServiceConnections().size());
    }

    /**
     * Reads the latest AlertDialog's message as the text of the first child of its view; both
     * dialog tests rely on the message TextView sitting at index 0.
     */
    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void withoutTheCompanionAppTheDialogShowsAndOkCloses() throws Exception {
        // No companion package is installed, so Dashboard shows the not-installed dialog naming
        // the apps it accepts.
        TestSupport.signIn(id, "Fay", "fay" + id + "@example.com");
        Dashboard activity = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertEquals(activity.getString(R.string.life_style_app_not_installed, "myHelo or Heka+"), dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's click run, so the finish can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // PrivacyPolicyActivity makes the same check but names the apps differently, and its
        // dialog's OK finishes it too.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals(policy.getString(R.string.life_style_app_not_installed, "Helo or Heka"), dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void anOldCompanionAppShowsTheNotSupportedDialog() throws Exception {
        TestSupport.signIn(id, "Gus", "gus" + id + "@example.com");
        // This package at this version code is below what Dashboard accepts, so the not-supported
        // dialog is shown instead of the not-installed one.
        SignInTest.installCompanion("com.braveto.helo", 2017032100);
        Dashboard activity = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertEquals(activity.getString(R.string.life_style_helo_not_supported), dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK sends the user to the store page of com.braveto.hekaplus instead of finishing, so
        // Dashboard stays open.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.braveto.hekaplus", store.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theProfileScreenShowsTheProfileTheStandInHolds() throws Exception {
        Dashboard activity = dashboard();
        // the profile as the companion app stores it on the server
        RetroJson api = RetrofitObject2.getInstance().create(RetroJson.class);
        // Writes the profile through the app's own Retrofit API before the screen opens, so
        // ProfileActivity has something to load; execute() blocks until the answer arrives.
        api.profile_update_with_out_photo(String.valueOf(id), "Eve", "Stone", "female", "1990-04-02", "1").execute();
        activity.findViewById(R.id.profile).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started intent, so the intent is replayed into a new
        // ProfileActivity.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        // The profile loads asynchronously, so the test waits on the last name and then checks the
        // other fields at once.
        assertTrue(TestSupport.waitFor(() -> "Stone".equals(((TextView) profile.findViewById(R.id.last_name)).getText().toString())));
        assertEquals("Eve", ((TextView) profile.findViewById(R.id.first_name)).getText().toString());
        assertEquals("female", ((TextView) profile.findViewById(R.id.gender)).getText().toString());
        assertEquals("1990-04-02", ((TextView) profile.findViewById(R.id.dob)).getText().toString());
        // The nav button closes the profile screen.
        profile.findViewById(R.id.nav_button).performClick();
        assertTrue(profile.isFinishing());
    }
}
