/*
 * Runs LoginActivity, PinVerification and PrivacyPolicyActivity end to end against accounts put in
 * place with TestSupport.upload, with sent PINs and messages read back through TestSupport.lastPin
 * and lastMessage. Every test takes fresh ids from TestSupport.newId, so phones, emails and ids
 * never collide with earlier tests. A test clicks through a screen and then checks the activity
 * started through next(), the stored preferences, toasts and dialogs. Server answers come back
 * asynchronously, so results are polled with TestSupport.waitFor, while local validation is
 * asserted at once.
 */
package com.braveto.lifestyleindex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.TestSupport;
import com.braveto.lifestyleindex.services.ScheduleHelper;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.RetroJson;
import com.braveto.lifestyleindex.utils.RetrofitObject;
import com.braveto.lifestyleindex.utils.RetrofitObject2;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in: the login form, the PIN screen and the privacy policy, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Installs a companion app as the phone would have it. */
    static void installCompanion(String packageName, int versionCode) {
        // Gives the PackageInfo a matching ApplicationInfo and registers it with the shadow
        // package manager, so a lookup by package name finds it with this versionCode.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    static Intent next(Activity activity) throws Exception {
        // Fails with "screen stayed" if the activity never finishes. The returned intent is null
        // when the screen finished without starting anything.
        assertTrue("screen stayed", TestSupport.waitFor(activity::isFinishing));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets the text directly, with no key events, which is enough for code that reads the field on
     * click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneLoginSendsAPinAndOpensPinVerification() throws Exception {
        long id = TestSupport.newId();
        // A "3" followed by the fresh id gives a phone number that differs for each run.
        String phone = "3" + id;
        TestSupport.upload("{\"accounts\":[{\"id\":" + id + ",\"name\":\"Pia\",\"prefix\":\"+39\",\"phone\":\"" + phone + "\"}]}");
        LoginActivity activity = login();
        Spinner countries = (Spinner) activity.findViewById(R.id.reg_country);
        // Finds "Italy (+39)" by its index in countries_list1 rather than a fixed position. The
        // prefix field fills in after the selection, hence the waitFor below.
        countries.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.countries_list1)).indexOf("Italy (+39)"));
        assertTrue(TestSupport.waitFor(() -> "+39".equals(((EditText) activity.findViewById(R.id.prefix)).getText().toString())));
        type(activity, R.id.mobile_no, phone);
        activity.findViewById(R.id.login).performClick();

        Intent pin = next(activity);
        assertEquals(PinVerification.class.getName(), pin.getComponent().getClassName());
        // PinVerification receives the phone as prefix plus number, and the prefix in its "00"
        // form: "+39" becomes "0039".
        assertEquals("+39" + phone, pin.getStringExtra("phone"));
        assertEquals("0039", pin.getStringExtra("prefix"));
        // A non-empty lastPin for the full number shows that a PIN was sent to it.
        assertNotEquals("", TestSupport.lastPin("+39" + phone));
        // the token fetched at the start is stored for the lifestyle server; its call carries the
        // credentials in the body, not in the URL
        assertTrue(TestSupport.waitFor(() -> !AppPreferences.getInstance().getString("Token", "").isEmpty()));
        // request() only builds the call, so nothing is sent here.
        assertNull(RetrofitObject.getInstance().create(RetroJson.class).getToken("user", "secret").request().url().query());
    }

    @Test
    public void emailLoginOfAConfirmedAccountSignsInDirectly() throws Exception {
        long id = TestSupport.newId();
        String email = "ann" + id + "@example.info";
        // The account is marked confirmed, so the email login skips the PIN and goes straight to
        // the privacy policy.
        TestSupport.upload("{\"accounts\":[{\"id\":" + id + ",\"name\":\"Ann\",\"email\":\"" + email + "\",\"confirmed\":true}]}");
        LoginActivity activity = login();
        // The email option switches the form, making r_l1 visible, and from then on the login
        // button validates the email field.
        activity.findViewById(R.id.r_email).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.r_l1).getVisibility());
        type(activity, R.id.email, email);
        activity.findViewById(R.id.login).performClick();

        Intent policy = next(activity);
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(LoginActivity.islogin());
        // Signing in stores the id under SEEDORN_UserIDHelo and the email under user_account, and
        // puts the id as the alias in the push_client preferences.
        assertEquals(String.valueOf(id), AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", ""));
        assertEquals(email, AppPreferences.getInstance().getvalue("user_account", ""));
        assertEquals(String.valueOf(id), App.getInstance().getSharedPreferences("push_client", Context.MODE_PRIVATE).getString("alias", ""));
        // An empty lastPin shows that no PIN went out for the confirmed account.
        assertEquals("", TestSupport.lastPin(email));
    }

    @Test
    public void emptyOrBadFieldsShowTheirToastAndSendNothing() {
        LoginActivity activity = login();
        View button = activity.findViewById(R.id.login);
        button.performClick();
        assertEquals(activity.getString(R.string.life_style_country_validation), ShadowToast.getTextOfLatestToast());
        ((Spinner) activity.findViewById(R.id.reg_country)).setSelection(1);
        button.performClick();
        assertEquals(activity.getString(R.string.life_style_enter_phone_number), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.r_email).performClick();
        button.performClick();
        assertEquals(activity.getString(R.string.life_style_email_validation), ShadowToast.getTextOfLatestToast());
        // "ann@example" is not empty but fails the email format check, so the second email toast
        // appears.
        type(activity, R.id.email, "ann@example");
        button.performClick();
        assertEquals(activity.getString(R.string.life_style_enter_valid_email), ShadowToast.getTextOfLatestToast());

        // No dialog at all means no progress dialog was opened, and so no request started.
        assertNull("no request started", ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnknownAccountShowsTheAccountNotFoundDialog() throws Exception {
        LoginActivity activity = login();
        activity.findViewById(R.id.r_email).performClick();
        // The fresh id makes sure this address was never uploaded.
        type(activity, R.id.email, "nobody" + TestSupport.newId() + "@example.com");
        activity.findViewById(R.id.login).performClick();

        // the progress dialog is an AlertDialog too: wait for the answer's dialog
        assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.life_style_account_not_exist).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertFalse(LoginActivity.islogin());
    }

    @Test
    public void theRightPinSignsInAndAWrongOneShowsTheError() throws Exception {
        long id = TestSupport.newId();
        String email = "bob" + id + "@example.com";
        TestSupport.upload("{\"accounts\":[{\"id\":" + id + ",\"name\":\"Bob\",\"email\":\"" + email + "\"}]}");
        // Opened with only an email extra, the screen takes the email path for sending and
        // checking the PIN.
        PinVerification activity = Robolectric.buildActivity(PinVerification.class,
                new Intent(App.getInstance(), PinVerification.class).putExtra("email", email)).setup().get();
        // the resend link sends the PIN
        TextView link = (TextView) activity.findViewById(R.id.re_send_pin_link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // Clicking the first ClickableSpan is what a tap on the link does. The wait for the
        // success toast makes sure the PIN exists before lastPin reads it.
        assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.life_style_pin_successfully_sent).equals(ShadowToast.getTextOfLatestToast())));
        String pin = TestSupport.lastPin(email);

        View confirm = activity.findViewById(R.id.confirm);
        // An empty PIN fails locally with the validation toast, without any request.
        confirm.performClick();
        assertEquals(activity.getString(R.string.life_style_pin_validation), ShadowToast.getTextOfLatestToast());
        // Picks a wrong PIN that surely differs from the real one: "99999", or "99998" if "99999"
        // happens to be the PIN.
        type(activity, R.id.pin, pin.equals("99999") ? "99998" : "99999");
        confirm.performClick();
        assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.life_style_pin_error_response).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(LoginActivity.islogin());

        type(activity, R.id.pin, pin);
        confirm.performClick();
        assertEquals(Dashboard.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(LoginActivity.islogin());
        assertEquals(String.valueOf(id), AppPreferences.getInstance().getvalue(LoginActivity.KEY_USERID_HELO, ""));
        assertEquals(email, AppPreferences.getInstance().getvalue("user_account", ""));
        // A successful sign-in leaves the push client running.
        assertFalse(JPushInterface.isPushStopped(App.getInstance()));
        // the four background alarms are set, as every other sign-in sets them
        Set<String> alarms = new HashSet<>();
        // Collects the action of each scheduled alarm's PendingIntent into a set, so order and
        // repeats do not matter.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        assertEquals(new HashSet<>(Arrays.asList(ScheduleHelper.ACTION_NEW_INDEX, ScheduleHelper.ACTION_HELO_STATUS,
                ScheduleHelper.ACTION_NOTIFICATIONS, ScheduleHelper.ACTION_NOTIFICATIONS_DAILY)), alarms);
    }

    @Test
    public void theSmsRetrieverBroadcastFillsInThePin() throws Exception {
        long id = TestSupport.newId();
        String phone = "3" + id;
        TestSupport.upload("{\"accounts\":[{\"id\":" + id + ",\"name\":\"Cy\",\"prefix\":\"+39\",\"phone\":\"" + phone + "\"}]}");
        // The phone path uses three extras: the full number, the bare number as phone1, and the
        // "0039" prefix.
        PinVerification activity = Robolectric.buildActivity(PinVerification.class, new Intent(App.getInstance(), PinVerification.class)
                .putExtra("phone", "+39" + phone).putExtra("phone1", phone).putExtra("prefix", "0039")).setup().get();
        TextView link = (TextView) activity.findViewById(R.id.re_send_pin_link);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // Waits until the PIN has been sent, so lastMessage below has a text to return.
        assertTrue(TestSupport.waitFor(() -> !TestSupport.lastPin("+39" + phone).isEmpty()));

        // Builds the SMS Retriever result with a SUCCESS status and the last message sent to the
        // phone. The activity's receiver runs when the main looper idles and writes the PIN into
        // the pin field.
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, TestSupport.lastMessage("+39" + phone));
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestSupport.lastPin("+39" + phone), ((EditText) activity.findViewById(R.id.pin)).getText().toString());
    }

    @Test
    public void acceptingThePolicyStoresTheFlagAndOpensDashboard() throws Exception {
        long id = TestSupport.newId();
        // The user is signed in with tcFlag "0" and the GDPR preferences cleared, so the policy
        // counts as not yet accepted.
        TestSupport.signIn(id, "Dee", "dee" + id + "@example.com");
        TestSupport.upload("{\"accounts\":[{\"id\":" + id + ",\"tcFlag\":\"0\"}]}");
        App.getInstance().getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit().clear().commit();
        // With the companion package installed at this versionCode, the activity shows no alert
        // dialog, as the assertNull checks.
        installCompanion("com.braveto.helo", 2017032101);
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertNull("companion app found", ShadowAlertDialog.getLatestAlertDialog());

        // Next hides the first page and shows the second, where the Accept button is.
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_2).getVisibility());
        activity.findViewById(R.id.btnAccept).performClick();

        assertEquals(Dashboard.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(App.getInstance().getSharedPreferences("GDPR", Context.MODE_PRIVATE).getBoolean("Accepted", false));
        // Reads the user back from the server through RetrofitObject2 to confirm that accepting
        // set tcFlag to "1".
        RetroJson api = RetrofitObject2.getInstance().create(RetroJson.class);
        assertEquals("1", api.getUserInfo(String.valueOf(id)).execute().body().getData().getTcFlag());
    }

    @Test
    public void acceptWithoutAStoredUserIdClosesItsProgressDialog() {
        // No user is signed in here, so no user id is stored. Accept must still close the progress
        // dialog it opened and keep the screen open.
        installCompanion("com.braveto.helo", 2017032101);
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        activity.findViewById(R.id.btnNext).performClick();
        activity.findViewById(R.id.btnAccept).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
