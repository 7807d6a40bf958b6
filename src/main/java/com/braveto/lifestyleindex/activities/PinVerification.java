/*
 * Runs the PIN step of sign-in. It shows where the PIN was sent and lets the user type the PIN or
 * have it filled in from an SMS. It then posts the PIN to the server and, on success, stores the
 * returned user id, links push notifications to it, starts the lifestyle data requests, records
 * the login and opens Dashboard. onCreate reads the email or phone extras, which decide what
 * resendPin sends and what account gets stored. It also registers the SMS receiver, starts the
 * Play services SMS Retriever and builds the tappable resend link. The receiver only fills the PIN
 * field; checking happens in onClick, and onDestroy unregisters the receiver that onCreate
 * registered.
 */
package com.braveto.lifestyleindex.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.http.HttpPostClient;
import com.braveto.lifestyleindex.http.HttpServerResponse;
import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.services.ScheduleHelper;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.AsyncTaskHelper;
import com.braveto.lifestyleindex.utils.ChallengeHelper;
import com.braveto.lifestyleindex.utils.Compatibility;
import com.braveto.lifestyleindex.utils.Config;
import com.braveto.lifestyleindex.utils.HttpHelper;
import com.braveto.lifestyleindex.utils.HttpTask;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PinVerification extends BaseActivity {

    public static final String SMS_TEMPLATE = "this is your confidential PIN";
    public static final String SMS_TEMPLATE_1 = "this is your confidential PIN:";

    private SmsRetrieverClient client;
    /**
     * Registered on this activity in registerSMSListener and unregistered in onDestroy, so it
     * lives as long as the activity does.
     */
    private OTPSmsReceiver smsReceiver;

    String phone, emailOrPhone;
    /**
     * True when the screen was opened with an "email" extra. It picks the email for resendPin and
     * for the stored user_account; when false, phone and prefix are used instead.
     */
    private boolean from_email;
    private TextView pinLabel, resend_link;
    private EditText pin;
    private static final int MY_PERMISSIONS_REQUST_READ_PHONE_STATE = 0;
    /**
     * Starts empty, but in the phone flow it is overwritten by the "prefix" extra, and
     * getStringExtra gives null when that extra is absent.
     */
    String prefix = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pin_verification);
        title(getString(R.string.life_style_index), false);

        // The phone-state permission is requested at run time only in the phone flow, and only
        // when the Compatibility check for M passes. The request is asynchronous, so onCreate
        // carries on without waiting for the answer.
        if (!getIntent().hasExtra("email")) {
            if (Compatibility.isCompatible(Build.VERSION_CODES.M)) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUST_READ_PHONE_STATE);
                }
            }
        }



        pinLabel = (TextView) findViewById(R.id.pin_lable);
        pin = (EditText) findViewById(R.id.pin);
        resend_link = (TextView) findViewById(R.id.re_send_pin_link);
        StringBuilder labels = new StringBuilder();
        // In the phone flow emailOrPhone holds the "phone" extra. That value is shown in the
        // label and passed to setlogin. "phone1" and "prefix" go to resendPin and to user_account.
        if (getIntent().hasExtra("email")) {
            from_email = true;
            emailOrPhone = getIntent().getStringExtra("email");
            labels.append(getString(R.string.label_pint_sent, emailOrPhone));
        } else {
            from_email = false;
            emailOrPhone = getIntent().getStringExtra("phone");
            phone = getIntent().getStringExtra("phone1");
            prefix = getIntent().getStringExtra("prefix");
            labels.append(getString(R.string.label_pint_sent, emailOrPhone));
        }
        // Started in both the email and the phone flow, before the label text is set.
        registerSMSListener();
        pinLabel.setText(labels.toString());


        // The word from here_text_position becomes the link inside label_pint_not_received, and
        // the search ignores case. Example: for the label "Not received? Tap HERE" and the word
        // "here", pos is 18 and the span covers characters 18 to 22.
        String here = getString(R.string.here_text_position);
        String pinNotReceived = getString(R.string.label_pint_not_received);

        int pos = pinNotReceived.toLowerCase().indexOf(here.toLowerCase());
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(pinNotReceived);
        ClickableSpan myClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Clearing the highlight colour stops the tapped span from staying tinted after
                // the click.
                resend_link.setHighlightColor(Color.TRANSPARENT);
                resendPin();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Set before super because the base ClickableSpan copies linkColor into the paint
                // colour and adds the underline, so the link draws white.
                ds.linkColor = Color.WHITE;
                super.updateDrawState(ds);
            }
        };
        // When the word is not found, indexOf gives -1 and no span is set; the text still shows,
        // but tapping it resends nothing.
        if (pos > 0)
            ssBuilder.setSpan(
                    myClickableSpan, pos, pos
                            + here.length(),
                    0);

        resend_link.setText(ssBuilder);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the
        // span's onClick never fires.
        resend_link.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Result handler for JPushInterface.setAlias. It only logs the outcome and never retries, so a
     * failed alias leaves push unlinked to the user id.
     */
    private TagAliasCallback callback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            switch (code) {
                case 0:
                    Logs.v("LifeStyle-JPush", "Set tag and alias success");
                    break;

                case 6002:
                    Logs.v("LifeStyle-JPush", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    break;

                default:
                    Logs.v("LifeStyle-JPush", "Failed with errorCode = " + code);
            }

        }
    };

    /**
     * The receiver is registered before the retriever starts, so a matching SMS broadcast that
     * arrives right after the start is not missed. Success or failure of the start is only logged;
     * the PIN can still be typed by hand.
     */
    private void registerSMSListener() {
        smsReceiver = new OTPSmsReceiver();
        smsReceiver.register();
        client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.v("SmsRetriever", "onSuccess");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.v("SmsRetriever", "SmsRetrievalResult start failed.", e);
            }
        });
    }


    /**
     * Only the confirm view id is handled. An empty field shows a toast and sends nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.confirm) {
            //confirm key pressed
            String number = pin.getText().toString();
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(getApplicationContext(), getString(R.string.life_style_pin_validation), Toast.LENGTH_SHORT).show();
                return;
            }
            // HttpTask posts the map from HttpHelper.pin(number), added below, to Config.pin() and
            // reports back through this callback; exec at the end starts the request.
            HttpTask httpTask = new HttpTask(Config.pin(), new HttpTask.IHTTP() {
                @Override
                public void onPreExecute() {
                    showProgressBar(R.string.please_wait);
                }

                @Override
                public void onResults(HttpServerResponse response) {
                    try {
                        // There are three outcomes. A success value of "1" signs the user in and
                        // leaves; any other value shows the PIN error; a transport error shows the
                        // internet error. A body that is not JSON throws and lands in the catch.
                        if (!response.hasError()) {
                            Logs.v(response.response());
                            JSONObject jsonObject = new JSONObject(response.response());
                            if (JSONHelper.getString(jsonObject, "success").equals("1")) {
                                String userId = JSONHelper.getString(jsonObject, "UserIDHelo");
                                AppPreferences.getInstance().setvalue("SEEDORN_UserIDHelo", userId);
                                // The stored account label depends on the flow: it is either the
                                // email, or the prefix and phone joined by a space, so prefix "+1"
                                // and phone "5550100" give "+1 5550100".
                                AppPreferences.getInstance().setvalue("user_account", from_email ? emailOrPhone : prefix+" "+phone);
                                LoggingManager.getInstance().logAsync("Seed_id " + " " + userId);
                                // Push is resumed first if it was stopped. Then the alias is set
                                // to the user id so notifications reach this user, with results
                                // going to callback.
                                if (JPushInterface.isPushStopped(App.getInstance())) {
                                    JPushInterface.resumePush(App.getInstance());
                                }
                                JPushInterface.setAlias(App.getInstance(), userId, callback);
                                LifeStyleHelper.requestLifeStyleIndex();
                                LifeStyleHelper.historyData();
                                LifeStyleHelper.history_all_data();
                                LoginActivity.setlogin(true, userId, emailOrPhone);
                                // The progress bar is not hidden on this path: Dashboard starts,
                                // this activity finishes, and return skips the hide below.
                                startActivity(new Intent(PinVerification.this, Dashboard.class));
                                ScheduleHelper.schedule(PinVerification.this);
                                ChallengeHelper.resync("PinVerification Activity");
                                finish();
                                return;
                            }
                            hideProgressBar();
                            App.getInstance().toast(R.string.life_style_pin_error_response);
                        } else {
                            if (response.excemption != null) {
                                response.excemption.printStackTrace();
                            }
                            hideProgressBar();
                            App.getInstance().toast(R.string.life_style_internet_error);
                        }
                    } catch (Exception e) {
                        PinVerification.this.hideProgressBar();
                        App.getInstance().toast(R.string.life_style_error_in_response);
                    }
                }
            });
            httpTask.add(HttpHelper.pin(number));
            httpTask.exec();
        }

    }


    @Override
    protected void onDestroy() {
        // Undoes the registerReceiver call made from onCreate so the receiver is not left attached
        // to a destroyed activity.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    /**
     * Receives the SMS Retriever broadcast and copies the PIN into the field. It does not submit
     * the PIN, so the user still taps confirm.
     */
    private class OTPSmsReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            PinVerification.this.registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            Log.v("SmsRetriever", "onReceive " + action);
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(action)) {
                Bundle extras = intent.getExtras();
                // Only a SUCCESS status carries a message. Other codes, such as a timeout, match
                // no case, so nothing changes.
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                switch (smsRetrieverStatus.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        String msgs = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        Log.d("SmsRetriever", "Retrieved sms code");
                        // Colons become spaces so the digits after "PIN:" have whitespace before
                        // them. Example: "this is your confidential PIN:12345" becomes "this is
                        // your confidential PIN 12345", and group 1 is "12345"; without the
                        // replace, find fails. A longer run such as 123456 still matches and gives
                        // 12345.
                        final String msg = msgs.replace(":", " ");
                        // the PIN is the five-digit number following whitespace
                        Pattern pattern = Pattern.compile("\\s+([0-9]{5})");

                        Matcher matcher = pattern.matcher(msg);
                        String pin1 = "";
                        // Only the first match is used; with no match the field keeps its current
                        // text.
                        if (matcher.find()) {
                            pin1 = matcher.group(1);
                            pin.setText(pin1);
                        }
                        break;
                }
            }
        }


    }


    @SuppressLint("StaticFieldLeak")
    private void autodetect(final String pin) {
        AsyncTaskHelper.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Inside this task "pin" is the method parameter, so the EditText field has to be
                // reached through PinVerification.this.pin.
                if (PinVerification.this.pin != null) {
                    PinVerification.this.pin.setText(pin);
                    showProgressBar(R.string.please_wait);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                boolean failed = true;
                // A null reply is replaced with new HttpServerResponse(true) so the following
                // calls still have an object to read.
                HttpServerResponse response = HttpPostClient.postRequest(Config.pin(), HttpHelper.pin(pin));
                if (response == null) {
                    response = new HttpServerResponse(true);
                }
                final JSONObject pinJson = JSONHelper.json(response.response());

                // Both checks must pass: "success" equal to "1" from the PIN call and "statusCode"
                // equal to "200" from the register call. Missing either one leaves failed true.
                if (JSONHelper.getString(pinJson, "success").equals("1")) {
                    final String userId = JSONHelper.getString(pinJson, "UserIDHelo");
                    Map<String, String> params = new HashMap<>();
                    params.put("userID", userId);
                    params.put("token", AppPreferences.getInstance().getString("Token", ""));
                    HttpServerResponse registerResponse = HttpPostClient.postRequest(Config.register_with_seedmorn(), params);
                    if (registerResponse == null) {
                        registerResponse = new HttpServerResponse(true);
                    }
                    final JSONObject registerJson = JSONHelper.json(registerResponse.response());
                    if (JSONHelper.getString(registerJson, "statusCode").equals("200")) {
                        final String id = JSONHelper.getString(registerJson, "id");
                        // Here SEEDORN_UserIDHelo gets the register call's id, while the login is
                        // recorded with the PIN call's userId.
                        AppPreferences.getInstance().setvalue("SEEDORN_UserIDHelo", id);
                        LoginActivity.setlogin(true, userId, emailOrPhone);
                        // UI and push work is posted to ui_handler because doInBackground runs off
                        // the main thread; the alias uses the registered id.
                        App.getInstance().ui_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                JPushInterface.setAlias(App.getInstance(), id, callback);
                                JPushInterface.resumePush(App.getInstance());
                                LifeStyleHelper.requestLifeStyleIndex();
                                // Records the current time in milliseconds as the last index time,
                                // right after the index is requested.
                                LifeStylePreferences.getInstance().putLong("com.braveto.last_index_time", System.currentTimeMillis());
                                LifeStyleHelper.historyData();
                                hideProgressBar();
                                startActivity(new Intent(PinVerification.this, Dashboard.class));
                                ScheduleHelper.schedule(PinVerification.this);
                                finish();
                            }
                        });
                        failed = false;
                    }
                }

                if (failed) {
                    App.getInstance().ui_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                            App.getInstance().toast(R.string.life_style_pin_error_response);
                        }
                    });
                }
                return null;
            }
        });

    }

    /**
     * Sends a user id and the stored "Token" to register_with_seedmorn. On a statusCode of "200"
     * it stores the returned id and the given account, links push to that id, starts the lifestyle
     * requests and opens Dashboard, with the login recorded under userhelloId and email. The
     * progress bar is hidden first on every result; a transport error or a body that cannot be
     * parsed ends without any message.
     */
    public void registerWithSeedMorn(final boolean signup, final String userhelloId, final String email, final String account) {

        HttpTask httpTask = new HttpTask(Config.register_with_seedmorn(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                hideProgressBar();
                if (!response.hasError()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.response());
                        if (JSONHelper.getString(jsonObject, "statusCode").equals("200")) {
                            String id = JSONHelper.getString(jsonObject, "id");
                            AppPreferences.getInstance().setvalue("SEEDORN_UserIDHelo", id);
                            AppPreferences.getInstance().setvalue("user_account", account);
                            LoggingManager.getInstance().logAsync("Seed_id " + " " + id);
                            if (JPushInterface.isPushStopped(App.getInstance())) {
                                JPushInterface.resumePush(App.getInstance());
                            }
                            JPushInterface.setAlias(App.getInstance(), id, callback);
                            LifeStyleHelper.requestLifeStyleIndex();
                            LifeStyleHelper.historyData();
                            LifeStyleHelper.history_all_data();
                            LoginActivity.setlogin(true, userhelloId, email);
                            startActivity(new Intent(PinVerification.this, Dashboard.class));
                            ChallengeHelper.resync("PinVerification Activity");
                            finish();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

        });
        Map<String, String> vals = new HashMap<>();
        vals.put("userId", userhelloId);
        vals.put("token", AppPreferences.getInstance().getString("Token", ""));
        httpTask.add(vals);
        httpTask.print = true;
        httpTask.setDescription("Register on Seedmorn Server");
        httpTask.exec();
    }

    /**
     * Asks the server to send the PIN again, either to the email or to the phone and prefix,
     * depending on from_email.
     */
    private void resendPin() {
        HttpTask httpTask = new HttpTask(Config.resend_pin(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
                showProgressBar(R.string.please_wait);
            }

            @Override
            public void onResults(HttpServerResponse response) {
                PinVerification.this.hideProgressBar();
                if (!response.hasError()) {
                    JSONObject jsonObject = JSONHelper.json(response.response());
                    // Compared as an int here, while the confirm flow compares success as the
                    // string "1". A value of 1 gives the sent toast, anything else the failure
                    // toast.
                    int success = JSONHelper.getInt(jsonObject, "success");
                    if (success == 1) {
                        App.getInstance().toast(R.string.life_style_pin_successfully_sent);
                    } else {
                        App.getInstance().toast(getString(R.string.life_style_pin_failed));
                    }
                } else {
                    App.getInstance().toast(R.string.life_style_internet_error);
                }
            }
        });

        if (from_email)
            httpTask.add(HttpHelper.resend_pin(emailOrPhone));
        else
            httpTask.add(HttpHelper.resend_pin(phone, prefix));

        httpTask.print = true;
        httpTask.exec();
    }
}
