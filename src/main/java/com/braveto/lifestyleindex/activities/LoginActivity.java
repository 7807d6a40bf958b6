/*
 * Runs the sign-in screen: the user picks email or phone login, the form is checked, and a
 * registration request is sent. The reply's "success" and "update" fields choose between a PIN
 * verification screen, finishing login here, or an account-not-found dialog. A finished login
 * stores the user id and account in AppPreferences, sets the push alias, starts the lifestyle
 * index and history requests, schedules jobs, and opens Dashboard or PrivacyPolicyActivity
 * depending on the "Accepted" flag in the "GDPR" preferences. onCreate skips the form when the
 * stored login flag is already set; otherwise it fires an asynchronous token request and an
 * asynchronous profile request, and the profile's terms flag rewrites "Accepted".
 */
package com.braveto.lifestyleindex.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;
import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.http.HttpServerResponse;
import com.braveto.lifestyleindex.logging.LoggingManager;
import com.braveto.lifestyleindex.model.GetProfile;
import com.braveto.lifestyleindex.services.ScheduleHelper;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.ChallengeHelper;
import com.braveto.lifestyleindex.utils.Config;
import com.braveto.lifestyleindex.utils.Constant;
import com.braveto.lifestyleindex.utils.HttpHelper;
import com.braveto.lifestyleindex.utils.HttpTask;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;
import com.braveto.lifestyleindex.utils.RetroJson;
import com.braveto.lifestyleindex.utils.RetrofitObject;
import com.braveto.lifestyleindex.utils.RetrofitObject2;
import com.braveto.lifestyleindex.views.AlertHelper;

import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends BaseActivity {

    /**
     * Kept as a field so the country spinner's listener can map a selected position to the
     * matching prefix entry through getPrefixItem.
     */
    StepSpinnerAdapter adapter;

    /**
     * The view fields below are bound in onCreate only after setContentView, which runs only when
     * the user is not already logged in.
     */
    private RadioButton emailRadio, phoneRadio;
    private LinearLayout emailLayout, phoneLayout, bottom_layout;
    private TextView error_lable, error_lable1;


    private EditText email, phone_no, prefix;
    private Spinner countries;

    /**
     * Preference keys shared through the static helpers below. KEY_USERID_HELO holds the same
     * string that getUserInfo reads literally.
     */
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USERID_HELO = "UserIDHelo";
    public static final String KEY_LOGIN = "is_login";
    /**
     * Holds the id returned by the login or registration response. It is kept apart from
     * KEY_USERID_HELO, which setlogin writes.
     */
    public static final String KEY_SEEDMORN_USER_ID = "SEEDORN_UserIDHelo";

    public static final String KEY_USER_ACCOUNT = "user_account";
    RetrofitObject retrofitObject;
    RetroJson retroJson;
    Retrofit retrofit;
    /**
     * Both come from the "GDPR" preferences opened in onCreate. "Accepted" is read to pick the
     * screen after login and is written by getUserInfo's callback.
     */
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        // Opened before the logged-in check because that check's branch and the later callbacks
        // both read pref or use editor.
        pref = getSharedPreferences("GDPR", Context.MODE_MULTI_PROCESS);
        editor = pref.edit();
        OkHttpClient httpclient = new OkHttpClient();
        httpclient.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                String BASE_URL = "https://connector.example/";
                return HttpsURLConnection
                        .getDefaultHostnameVerifier()
                        .verify(BASE_URL, sslSession);
            }
        });

        // Already logged in: go straight to Dashboard or PrivacyPolicyActivity and finish. The
        // return stops before the layout is set, so no view is bound and neither the token nor the
        // profile request is made.
        if (islogin()) {
            if (pref.getBoolean("Accepted", false)) {
                startActivity(new Intent(LoginActivity.this, Dashboard.class));
            }
            else {
                startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class));
            }
            finish();
            return;
        }
        // Both requests run asynchronously. getUserToken stores the token that
        // registerWithSeedMorn later sends. getUserInfo may update "Accepted" or leave this screen
        // when its response arrives.
        getUserToken();
        getUserInfo();

        // Views can only be looked up after this layout is set, so the findViewById calls below
        // must stay after it.
        setContentView(R.layout.act_login);
        title(getString(R.string.life_style_index), false);

        // cancel all the previous schedule's
        ScheduleHelper.cancel(this);

        emailLayout = (LinearLayout) findViewById(R.id.r_l1);
        phoneLayout = (LinearLayout) findViewById(R.id.r_l2);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

        email = (EditText) findViewById(R.id.email);
        prefix = (EditText) findViewById(R.id.prefix);
        phone_no = (EditText) findViewById(R.id.mobile_no);
        countries = (Spinner) findViewById(R.id.reg_country);
        RadioGroup radio_group = (RadioGroup) findViewById(R.id.radio_group);

        emailRadio = (RadioButton) findViewById(R.id.r_email);
        phoneRadio = (RadioButton) findViewById(R.id.r_phone_no);
        error_lable = (TextView) findViewById(R.id.login_error);
        error_lable1 = (TextView) findViewById(R.id.login_error1);

        // emailRadio is email login and shows emailLayout; any other checked state shows
        // phoneLayout, the phone form.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (emailRadio.isChecked()) {
                    phoneLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                } else {
                    emailLayout.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The checked-change listener must already be registered for this to work. Checking
        // phoneRadio fires it, so the phone form is shown and the email form hidden at start.
        phoneRadio.setChecked(true);
        adapter = new StepSpinnerAdapter(this);
        countries.setAdapter(adapter);
        // Position 0 counts as "no country chosen": it clears the prefix, and onClick rejects a
        // phone login at that position.
        countries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position > 0) {
                    // Uses the countries_list entry at the same position, not the displayed
                    // countries_list1 text. For example, an entry "X(0044)" puts "0044" in the
                    // prefix field.
                    prefix.setText(prefix(adapter.getPrefixItem(position)));
                } else
                    prefix.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Returns the text after the first "(" up to but not including the last character, so the
     * entry is expected to end with ")". For "X(0044)", start is 1 and substring(2, 6) gives
     * "0044". Without "(", indexOf gives -1 and only the last character is dropped.
     */
    private String prefix(String s) {
        int start = s.indexOf("(");
        return s.substring(start + 1, s.length() - 1);
    }

    /**
     * Turns a leading "00" into "+", so "0044" becomes "+44". Because startsWith already confirmed
     * the prefix, replaceFirst hits the leading pair. This reverses onClick's replacement of "+"
     * with "00" for a single leading plus.
     */
    private String toPlusPrefix(String s) {
        if (s.startsWith("00"))
            return s.replaceFirst("00", "+");
        return s;
    }

    /**
     * Shows entries from countries_list1, while getPrefixItem returns the countries_list entry at
     * the same position.
     */
    class StepSpinnerAdapter extends BaseAdapter {
        /**
         * Display entries. getCount takes its length, so countries_list must have at least as many
         * entries for getPrefixItem to stay in range.
         */
        private String[] mItems;
        /**
         * Prefix source, matched to mItems by position only.
         */
        private String[] mItems1;
        LayoutInflater inflater;

        public StepSpinnerAdapter(Context context) {
            mItems = context.getResources().getStringArray(R.array.countries_list1);
            mItems1 = context.getResources().getStringArray(R.array.countries_list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public String getItem(int position) {
            return mItems[position];
        }

        public String getPrefixItem(int position) {
            return mItems1[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The tag records whether getView or getDropDownView inflated a row. A recycled row of
            // the other kind is inflated again instead of reused, because only the drop-down row
            // shows the R.id.line view.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = inflater.inflate(R.layout.country_spinner_item, parent, false);
                convertView.setTag("DROPDOWN");
            }

            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = inflater.inflate(R.layout.country_spinner_item, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
            return convertView;
        }

        private String getTitle(int position) {
            // Out-of-range positions, including negative ones, give "" instead of throwing.
            return position >= 0 && position < mItems.length ? mItems[position] : "";
        }

        /**
         * Returns the display text before the first "(", so "Name (x)" gives "Name ". A title
         * without "(" makes substring(0, -1) throw.
         */
        private String getCustomTitle(int position) {
            String title = getTitle(position);
            int index = title.indexOf("(");
            return title.substring(0, index);
        }

        /**
         * Less strict than prefix(): it keeps the text after the first "(" and then cuts at the
         * first ")". "A(0044)" becomes "0044)" and then "0044". Input with neither bracket comes
         * back unchanged.
         */
        private String getPrefix(String string) {
            if (string.contains("(")) {
                int index = string.indexOf("(");
                string = string.substring(index + 1, string.length());
            }
            if (string.contains(")")) {
                int index = string.indexOf(")");
                string = string.substring(0, index);
            }
            return string;
        }

    }

    /**
     * Defaults to false, so a fresh install always shows the login form.
     */
    public static boolean islogin() {
        return AppPreferences.getInstance().getbool(KEY_LOGIN, false);
    }

    /**
     * Writes the flag, id and name together. Even with status false, the id and name passed in
     * overwrite the stored ones.
     */
    public static void setlogin(boolean status, String userid, String username) {
        AppPreferences.getInstance().setbool(KEY_LOGIN, status);
        AppPreferences.getInstance().setvalue(KEY_USERID_HELO, userid);
        AppPreferences.getInstance().setvalue(KEY_USER_NAME, username);
    }

    public static String getusername() {
        return AppPreferences.getInstance().getvalue(KEY_USER_NAME, "");
    }

    /**
     * Only the R.id.login view triggers a request. Each invalid input stops with a toast before
     * any request is sent, and the error labels are hidden only once input passes.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            // An empty email is reported separately from a badly formed one, and the empty check
            // runs first.
            if (emailRadio.isChecked()) {
                String email_id = email.getText().toString();
                if (TextUtils.isEmpty(email_id)) {
                    App.getInstance().toast(R.string.life_style_email_validation);
                    return;
                } else if (!AppUtil.isvalidEmail(email_id)) {
                    App.getInstance().toast(R.string.life_style_enter_valid_email);
                    return;
                }
                error_lable.setVisibility(View.INVISIBLE);
                error_lable1.setVisibility(View.INVISIBLE);
                sendtoserver(true, email_id, "");
            } else {
                // The country is checked before the number, so a missing country is reported even
                // when the number is also empty. The number itself is only checked for emptiness.
                if (countries.getSelectedItemPosition() == 0) {
                    App.getInstance().toast(R.string.life_style_country_validation);
                    return;
                }
                String phone = phone_no.getText().toString();
                String prefix_phone = prefix.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    App.getInstance().toast(R.string.life_style_enter_phone_number);
                    return;
                }

                // Every "+" is replaced, not just a leading one, so "+44" is sent as "0044".
                prefix_phone = prefix_phone.replace("+", "00");
                error_lable.setVisibility(View.INVISIBLE);
                error_lable1.setVisibility(View.INVISIBLE);
                sendtoserver(false, phone, prefix_phone);
            }

        }
    }

    /**
     * emailOrPhone is the email or the bare phone number; phonePrefix is the "00" prefix, or ""
     * for email. A "success" of "1" with "update" 1 or 2 goes to PinVerification with identical
     * extras. A "success" of "2" completes login here. Every other answer shows the
     * account-not-found dialog.
     */
    private void sendtoserver(final boolean isemailsend, final String emailOrPhone, final String phonePrefix) {
        // onPreExecute shows the progress dialog. Branches that stay on this screen hide it;
        // branches that open another screen call finish() without hiding it here.
        final HttpTask httpTask = new HttpTask(Config.registration(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
                showProgressBar(R.string.please_wait);
            }

            @Override
            public void onResults(HttpServerResponse httpServerResponse) {
                try {
                    // A transport error gives the internet toast. Any exception while parsing or
                    // reading the reply goes to the catch and gives the error-in-response toast.
                    if (!httpServerResponse.hasError()) {
                        JSONObject jsonObject = new JSONObject(httpServerResponse.response());
                        String status = JSONHelper.getString(jsonObject, "success");
                        if (status.equals("1")) {
                            // For example, "success" "1" with "update" 1 opens PinVerification,
                            // and with "update" 3 shows the account-not-found dialog.
                            int userstatus = JSONHelper.getInt(jsonObject, "update");

                            if (userstatus == 1) {
                                Intent i = new Intent(LoginActivity.this, PinVerification.class);
                                if (isemailsend)
                                    i.putExtra("email", emailOrPhone);
                                else {
                                    // "phone" joins the "+" form of the prefix to the number, so
                                    // prefix "0044" and number "7700" give "+447700". "phone1" is
                                    // the bare number and "prefix" keeps the "00" form.
                                    i.putExtra("phone", toPlusPrefix(phonePrefix) + emailOrPhone);
                                    i.putExtra("phone1", emailOrPhone);
                                    i.putExtra("prefix", phonePrefix);
                                }
                                LoginActivity.this.startActivity(i);
                                LoginActivity.this.finish();
                            } else if (userstatus == 2) {
                                Intent i = new Intent(LoginActivity.this, PinVerification.class);
                                if (isemailsend)
                                    i.putExtra("email", emailOrPhone);
                                else {
                                    i.putExtra("phone", toPlusPrefix(phonePrefix) + emailOrPhone);
                                    i.putExtra("phone1", emailOrPhone);
                                    i.putExtra("prefix", phonePrefix);

                                }
                                LoginActivity.this.startActivity(i);
                                LoginActivity.this.finish();
                            }
                            else {
                                hideProgressBar();
                                onerror();
                            }
                        } else if (status.equals("2")) {

                            // The server id is stored under KEY_SEEDMORN_USER_ID here; setlogin
                            // below stores the same id under KEY_USERID_HELO.
                            String userid = JSONHelper.getString(jsonObject, "UserIDHelo");
                            AppPreferences.getInstance().setvalue(KEY_SEEDMORN_USER_ID, userid);
                            // For phone logins the account is the "00" prefix, a space and the
                            // number, e.g. "0044 7700", which differs from the "+447700" name
                            // setlogin stores.
                            AppPreferences.getInstance().setvalue(KEY_USER_ACCOUNT, isemailsend ? emailOrPhone : phonePrefix + " " + emailOrPhone);

                            LoggingManager.getInstance().logAsync("==============Login===============\n------------------------------------------------------------\n\n");
                            LoggingManager.getInstance().logAsync("Seed_id  " + userid);

                            // Push is resumed if it was stopped, so the alias set next can take
                            // effect. The alias is the user id, and its outcome goes to callback.
                            if (JPushInterface.isPushStopped(App.getInstance())) {
                                JPushInterface.resumePush(App.getInstance());
                            }
                            JPushInterface.setAlias(App.getInstance(), userid, callback);

                            // Requests the lifestyle index and records the current time in
                            // milliseconds as the last index time.
                            LifeStyleHelper.requestLifeStyleIndex();
                            LifeStylePreferences.getInstance().putLong("com.braveto.last_index_time", System.currentTimeMillis());

                            LifeStyleHelper.historyData();
                            LifeStyleHelper.history_all_data();

                            setlogin(true, userid, isemailsend ? emailOrPhone : toPlusPrefix(phonePrefix) + emailOrPhone);
                            // "Accepted" may have been written by getUserInfo since onCreate. When
                            // it was never written, the default false leads to
                            // PrivacyPolicyActivity.
                            if (pref.getBoolean("Accepted", false)) {
                                LoginActivity.this.startActivity(new Intent(LoginActivity.this, Dashboard.class));
                            }
                            else {
                                LoginActivity.this.startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class));
                            }
                            // Schedules start again here after onCreate cancelled them, and
                            // finish() then removes the login screen from the back stack.
                            ScheduleHelper.schedule(LoginActivity.this);
                            ChallengeHelper.resync("Login Activity");
                            LoginActivity.this.finish();

                        } else {
                            hideProgressBar();
                            onerror();
                        }
                    } else {
                        hideProgressBar();
                        App.getInstance().toast(R.string.life_style_internet_error);
                    }
                } catch (Exception e) {
                    hideProgressBar();
                    App.getInstance().toast(R.string.life_style_error_in_response);
                }
            }
        });
        // Email logins send the address alone; phone logins send the number with its "00" prefix.
        if (isemailsend)
            httpTask.add(HttpHelper.login(emailOrPhone));
        else
            httpTask.add(HttpHelper.login(emailOrPhone, phonePrefix));
        httpTask.print = true;
        httpTask.setDescription("Login Request");
        httpTask.exec();
    }

    /**
     * The dialog has an empty title. "Yes" opens the store page for the package named in the call;
     * "No" does nothing beyond dismissing.
     */
    private void onerror() {
        AlertHelper.displayMessage(this, "", getString(R.string.life_style_account_not_exist), getString(R.string.label_yes),
                getString(R.string.label_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.openPlayStore(LoginActivity.this, "com.braveto.helo");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
    }

    /**
     * Only logs the outcome of setAlias: code 0 is success, 6002 is a timeout, and any other code
     * is logged with its number. Nothing is retried.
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
     * Sends the user id and the stored token for registration. On a "statusCode" of "200" it runs
     * the same completed-login steps as a "success" of "2" in sendtoserver, but setlogin receives
     * the caller's UserIDHelo and user_name.
     */
    public void registerWithSeedMorn(final boolean status, final String UserIDHelo, final String user_name, final String account) {
        final HttpTask seedMorn_Register = new HttpTask(Config.register_with_seedmorn(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResults(HttpServerResponse httpServerResponse) {
                // Runs for every result, before the error check, although onPreExecute shows no
                // progress itself.
                hideProgressBar();
                if (!httpServerResponse.hasError()) {
                    try {
                        JSONObject jsonObject = new JSONObject(httpServerResponse.response());
                        // Any other status code, or a parse exception caught below, leaves the
                        // user on this screen with no message.
                        if (JSONHelper.getString(jsonObject, "statusCode").equals("200")) {
                            String userid = JSONHelper.getString(jsonObject, "id"); // SeedMorn userId
                            AppPreferences.getInstance().setvalue(KEY_SEEDMORN_USER_ID, userid);
                            AppPreferences.getInstance().setvalue(KEY_USER_ACCOUNT, account);

                            LoggingManager.getInstance().logAsync("==============Login===============\n------------------------------------------------------------\n\n");
                            LoggingManager.getInstance().logAsync("Seed_id  " + userid);

                            if (JPushInterface.isPushStopped(App.getInstance())) {
                                JPushInterface.resumePush(App.getInstance());
                            }
                            JPushInterface.setAlias(App.getInstance(), userid, callback);

                            LifeStyleHelper.requestLifeStyleIndex();
                            LifeStylePreferences.getInstance().putLong("com.braveto.last_index_time", System.currentTimeMillis());

                            LifeStyleHelper.historyData();
                            LifeStyleHelper.history_all_data();

                            setlogin(true, UserIDHelo, user_name);
                            if (pref.getBoolean("Accepted", false)) {
                                LoginActivity.this.startActivity(new Intent(LoginActivity.this, Dashboard.class));
                            }
                            else {
                                LoginActivity.this.startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class));
                            }
                            ScheduleHelper.schedule(LoginActivity.this);
                            ChallengeHelper.resync("Login Activity");
                            LoginActivity.this.finish();

                        }

                    } catch (Exception ex) {

                    }
                }
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserIDHelo);
        // "Token" is "" until getUserToken's response has stored one.
        map.put("token", AppPreferences.getInstance().getString("Token", ""));
        seedMorn_Register.add(map);
        seedMorn_Register.print = true;
        seedMorn_Register.setDescription("Register on Seedmorn Server");
        seedMorn_Register.exec();
    }

    /**
     * Without a network only a toast is shown. Otherwise the profile is fetched for the stored
     * "UserIDHelo", which defaults to "0" when none is stored.
     */
    public void getUserInfo() {
        if (App.getInstance().isNetworkAvailable()) {
            try {
                String UserID = AppPreferences.getInstance().getvalue("UserIDHelo", "0");
                RetroJson service = RetrofitObject2.getInstance().create(RetroJson.class);
                Call<GetProfile> call = service.getUserInfo(UserID);
                call.enqueue(new Callback<GetProfile>() {
                    @Override
                    public void onResponse(Call<GetProfile> call, Response<GetProfile> response) {
                        try {
                            // An unsuccessful HTTP response changes nothing. A null body or data
                            // object throws and is caught below.
                            if (response.isSuccessful()) {

                                GetProfile data = response.body();

                                // A tcFlag of 1 sets "Accepted" true, any other number sets it
                                // false, and a null tcFlag leaves it as it was. A non-numeric flag
                                // throws NumberFormatException and is caught. commit() writes the
                                // change synchronously.
                                if (data.getData().getTcFlag() != null) {
                                    if (Integer.parseInt(data.getData().getTcFlag()) == 1) {
                                        editor.putBoolean("Accepted", true);
                                        editor.commit();
                                    } else {
                                        editor.putBoolean("Accepted", false);
                                        editor.commit();
                                    }
                                }


                                // Navigates only if the user is logged in by the time the response
                                // arrives. As with Accepted, only a tcFlag of 1 leads to Dashboard.
                                if (islogin()) {
                                    // A null tcFlag keeps the user on this screen even when logged
                                    // in.
                                    if (data.getData().getTcFlag() != null) {
                                        if (Integer.parseInt(data.getData().getTcFlag()) == 1) {
                                            LoginActivity.this.startActivity(new Intent(LoginActivity.this, Dashboard.class));
                                            LoginActivity.this.finish();
                                        } else {
                                            LoginActivity.this.startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class));
                                            LoginActivity.this.finish();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(Call<GetProfile> call, Throwable t) {
                        // A network or conversion failure shows the generic failure toast.
                        t.printStackTrace();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The token is kept in three places: AppPreferences "Token", its fetch time in milliseconds
     * under "Token_Time", and Constant.TOKEN for in-memory use.
     */
    public void getUserToken() {
        try {
            RetroJson service = RetrofitObject.getInstance().create(RetroJson.class);
            Call<JsonObject> call = service.getToken("example_user", "YOUR_API_PASSWORD");
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The Gson body is turned into text and parsed again with org.json. A
                            // reply without "token" throws JSONException, which is caught below.
                            JSONObject data = new JSONObject(response.body().toString());
                            AppPreferences.getInstance().putString("Token", data.getString("token"));
                            AppPreferences.getInstance().putLong("Token_Time", System.currentTimeMillis());
                            Constant.TOKEN= data.getString("token");
                        } else {
                            response.errorBody().toString();
                            new JSONObject(response.errorBody().string());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.failed), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // An exception thrown while building or enqueuing the call shows its text in a toast.
            Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_LONG).show();
        }


    }

}
