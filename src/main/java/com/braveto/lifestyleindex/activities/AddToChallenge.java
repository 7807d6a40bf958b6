/*
 * Lets the user find another user by email, or by country code plus phone number, and then send
 * that user a lifestyle challenge. onClick validates the input and calls findFriend, which asks
 * the app server for the contact. On success, sendtoSeedServer looks the returned user id up
 * through Retrofit with the stored token, and showuser reveals the found friend and stores the ids
 * as view tags. The challenge button reads those tags in inviteChallenge, which also sends the
 * static nickName written by findFriend. loadMydata fills the user's own index card from stored
 * history when the screen starts.
 */
package com.braveto.lifestyleindex.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.db.DBHelper;
import com.braveto.lifestyleindex.http.HttpServerResponse;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.ChallengeHelper;
import com.braveto.lifestyleindex.utils.Config;
import com.braveto.lifestyleindex.utils.HttpHelper;
import com.braveto.lifestyleindex.utils.HttpTask;
import com.braveto.lifestyleindex.utils.JSONHelper;
import com.braveto.lifestyleindex.utils.LifeStylePreferences;
import com.braveto.lifestyleindex.utils.Logs;
import com.braveto.lifestyleindex.utils.RetroJson;
import com.braveto.lifestyleindex.utils.RetrofitObject;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AddToChallenge extends BaseActivity {

    private EditText mobile_no;
    private EditText email_address;
    private TextView tName, tEmail, text_you,index_value, level_text,level_date;
    private StepSpinnerAdapter adapter;
    private Spinner countries;
    private LinearLayout new_friend_layout;
    private RadioButton rbEmail;
    private RadioButton rbPhone;
    Retrofit retrofit;
    RetrofitObject retrofitObject;
    RetroJson retroJson;

    /**
     * Written by each successful findFriend response and sent as the nickName field by
     * inviteChallenge; because it is static, the value outlives this activity and carries into the
     * next instance until another lookup replaces it.
     */
    public static String nickName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_add_to_challenge);

        // The back button only finishes this activity; nothing is returned to the caller.
        title(getString(R.string.life_style_challenge), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToChallenge.this.finish();
            }
        });

        final LinearLayout r_l1 = (LinearLayout) findViewById(R.id.r_l1);
        final LinearLayout r_l2 = (LinearLayout) findViewById(R.id.r_l2);

        new_friend_layout = (LinearLayout) findViewById(R.id.new_friend_layout);

        text_you        = (TextView) findViewById(R.id.text_you);
        index_value     = (TextView) findViewById(R.id.index_value_you);
        level_text      = (TextView) findViewById(R.id.text_level);
        level_date      = (TextView) findViewById(R.id.index_value_you_date);

        tName           = (TextView) findViewById(R.id.name);
        tEmail          = (TextView) findViewById(R.id.email);

        mobile_no       = (EditText) findViewById(R.id.mobile_no);
        email_address   = (EditText) findViewById(R.id.email_address);
        countries       = (Spinner) findViewById(R.id.reg_country);

        RadioGroup rb_Group = (RadioGroup) findViewById(R.id.radio_group);

        rbEmail = (RadioButton) findViewById(R.id.r_email);
        rbPhone = (RadioButton) findViewById(R.id.r_phone_no);

        rb_Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Email (rbEmail) shows r_l2 and hides r_l1; phone shows r_l1 and hides r_l2.
                if (rbEmail.isChecked()) {
                    r_l1.setVisibility(View.GONE);
                    r_l2.setVisibility(View.VISIBLE);
                } else {
                    r_l2.setVisibility(View.GONE);
                    r_l1.setVisibility(View.VISIBLE);
                }
            }
        });
        // Checking rbPhone after the listener is attached lets the listener set the starting rows:
        // r_l1 visible and r_l2 gone. This happens only if the layout did not already check rbPhone,
        // since the listener fires only on a change.
        rbPhone.setChecked(true);

        //set the spinner adapter here
        adapter = new StepSpinnerAdapter(this);
        // Item 0 of the spinner is treated by onClick as "no country chosen", so the real
        // countries start at position 1.
        countries.setAdapter(adapter);

        loadMydata();

    } // onCreate ends


    /**
     * Fills the user's own card from the history JSON kept in LifeStylePreferences: the name comes
     * from the first element of "info", or the login user name when nickName is empty. The index
     * value and its scale text come from the same element, and the measure date comes last.
     */
    private void loadMydata() {
        String history = LifeStylePreferences.getInstance().getHistorydata();
        boolean has = false;

        // With no stored history only the user name is shown, and the level falls through to
        // scale(0) below.
        if (!TextUtils.isEmpty(history)) {
            try {
                JSONObject json = new JSONObject(history);

                if (!JSONHelper.isEmpty(json, "info")) {
                    // Only element 0 of the "info" array is read; any later entries are ignored.
                    json = JSONHelper.json(JSONHelper.json(json, "info"), 0);

                    String nickName = JSONHelper.getString(json, "nickName");
                    if (AppUtil.isEmpty(nickName))
                        nickName = LoginActivity.getusername();

                    text_you.setText(nickName);

                    final int indexValue = JSONHelper.getInt(json, "lifestyleIndexValue");
                    index_value.setText(indexValue + "");
                    level_text.setText(ChallengeActivity.scale(indexValue));
                    has = true;

                    try {
                        final long timestamp = JSONHelper.getLong(json, "measureTimestamp");
                        // A missing or unreadable measureTimestamp only skips the date, and the
                        // name, value and level already set stay on screen.
                        level_date.setText(AppUtil.getDateCurrentTimeZone1(timestamp));
                    } catch (Exception e) {
                        // the measure date is optional
                    }
                } else {
                    text_you.setText(LoginActivity.getusername());
                }
            } catch (Exception e) {
                // unreadable history: the default level is shown below
            }
        } else {
            text_you.setText(LoginActivity.getusername());
        }

        // has stays false when history is empty, "info" is empty, or parsing throws before it is
        // set; the level then shows scale(0), while index_value keeps whatever the layout holds.
        if (!has)
            level_text.setText(ChallengeActivity.scale(0));
    }

    /**
     * Handles two view ids: add_friends validates the chosen contact type and starts a lookup, and
     * btnChallenge sends the challenge for the friend last shown by showuser.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.add_friends) {

            if (rbEmail.isChecked()) {
                final String emailAddress = email_address.getText().toString();
                if (TextUtils.isEmpty(emailAddress)) {
                    App.getInstance().toast(getString(R.string.life_style_email_validation));
                    return;
                }

                if (!AppUtil.isvalidEmail(emailAddress)) {
                    App.getInstance().toast(getString(R.string.life_style_enter_valid_email));
                    return;
                }

                findFriend(true, emailAddress, "");
            } else if (rbPhone.isChecked()) {
                final int position = countries.getSelectedItemPosition();

                // Position 0 is the placeholder row, so a phone lookup needs a real country first.
                if (position == 0) {
                    App.getInstance().toast(getString(R.string.life_style_country_validation));
                    return;
                }

                // getPrefixItem reads countries_list while the spinner shows countries_list1. Both
                // arrays are indexed by the same position, so they must keep the same order and
                // length.
                String prefixCode = adapter.getPrefixItem(position);

                // For a prefix entry such as "Name (+12)", prefix returns "+12" and the replace
                // turns it into "0012", which is what findFriend sends as the country code.
                String prefix = prefix(prefixCode).replace("+", "00");

                final String phoneNumber = mobile_no.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    App.getInstance().toast(getString(R.string.life_style_enter_phone_number));
                    return;
                }
                findFriend(false, phoneNumber, prefix);
            }

        } else if (v.getId() == R.id.btnChallenge) {
            // The tags are written only by showuser, so before a lookup succeeds both are null.
            // tName holds the user id from the Retrofit lookup and tEmail holds the contact
            // string.
            inviteChallenge((String) tName.getTag(), (String) tEmail.getTag());
        }
    }

    /**
     * Returns the text after the first "(" with the last character dropped, so the input is
     * expected to end in ")": "Name (+12)" gives "+12". Without "(", indexOf gives -1 and the
     * result is the whole string minus its last character.
     */
    private String prefix(String str) {
        return str.substring(str.indexOf("(") + 1, str.length() - 1);
    }

    /**
     * Shows the progress dialog and queries Config.getFriend() with either the email or the phone
     * number and prefix. On "success" equal to "1" the dialog is left open and control passes to
     * sendtoSeedServer, which closes it; every other outcome closes it here with a toast that
     * depends on the lookup type.
     */
    private void findFriend(final boolean isEmail, final String emailAddress_or_phoneNo, final String countryPrefixCode) {
        HttpTask task = new HttpTask(Config.getFriend(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
                showProgressBar(R.string.please_wait);
            }

            @Override
            public void onResults(HttpServerResponse response) {
                try {
                    if (!response.hasError()) {
                        JSONObject json = new JSONObject(response.response());
                        if (JSONHelper.getString(json, "success").equals("1")) {
                            String userId = JSONHelper.getString(json, "UserIDHelo");
                            String foundName = JSONHelper.getString(json, "name");
                            // Sets the shared static field that inviteChallenge later sends;
                            // foundName carries the same value into the next step.
                            nickName = JSONHelper.getString(json, "name");

                            // The contact string passed on is the email unchanged, because the
                            // prefix is empty for email lookups, or prefix, space and number, e.g.
                            // "0012" and "555" become "0012 555".
                            sendtoSeedServer(TextUtils.isEmpty(countryPrefixCode) ? emailAddress_or_phoneNo : countryPrefixCode + " " + emailAddress_or_phoneNo, userId, foundName);
                        } else {
                            hideProgressBar();
                            if (isEmail) {
                                App.getInstance().toast(getString(R.string.life_style_email_not_found));
                            } else {
                                App.getInstance().toast(getString(R.string.life_style_phone_number_not_found));
                            }
                        }
                    } else
                    {
                        hideProgressBar();
                        App.getInstance().toast(getString(R.string.life_style_internet_error));
                    }

                } catch (Exception e)
                {
                    hideProgressBar();
                    App.getInstance().toast(getString(R.string.life_style_error_in_response));
                }
            }
        });

        // Email lookups send the address alone; phone lookups also send the "00" form of the
        // country code.
        if (isEmail)
            task.add(HttpHelper.addfriend(emailAddress_or_phoneNo));
        else
            task.add(HttpHelper.addfriend(emailAddress_or_phoneNo, countryPrefixCode));
        task.print = true;
        task.exec();
    }

    /**
     * Second lookup, made through Retrofit with the stored token: it resolves the user id from
     * findFriend into the id later used as the challenge target. Every path closes the progress
     * dialog opened by findFriend: the token check, both callbacks and the outer catch.
     */
    private void sendtoSeedServer(final String emailAddress_or_phoneNo, String userId, final String nickName)
    {
       try{
           retrofit       = RetrofitObject.getInstance();
           retroJson      = retrofit.create(RetroJson.class);

           // Without a stored token no request is made and the user sees the generic response
           // error.
           if(!AppPreferences.getInstance().getString("Token","").equalsIgnoreCase("")) {

               // A userId that is not a number makes Integer.parseInt throw NumberFormatException,
               // which the outer Throwable catch turns into the generic error toast.
               retroJson.findFriend(Integer.parseInt(userId), AppPreferences.getInstance().getString("Token",""))
                       .enqueue(new retrofit2.Callback<JsonObject>() {
                           @Override
                           public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                               JSONObject json;
                               // Hiding first means the dialog closes whatever the body, status or
                               // parsing outcome.
                               hideProgressBar();
                               try {

                                   if (response.body() != null) {
                                       if (response.isSuccessful()) {
                                           json = new JSONObject(response.body().toString());
                                           // Only statusCode "200" shows the user; the id from
                                           // element 0 of "info" becomes the tName tag through
                                           // showuser.
                                           if (JSONHelper.getString(json, "statusCode").equals("200")) {
                                               JSONArray jsonArray = json.getJSONArray("info");
                                               json = JSONHelper.json(jsonArray, 0);
                                               String HeloID = JSONHelper.getString(json, "id");
                                               showuser(emailAddress_or_phoneNo, nickName, HeloID);

                                           } else {
                                               App.getInstance().toast(getString(R.string.life_style_no_friend_found));
                                           }
                                       } else {
                                           App.getInstance().toast(getString(R.string.life_style_internet_error));
                                       }
                                   }

                                   // Checked independently of the body: Retrofit gives a null body
                                   // and an error body for unsuccessful HTTP responses, and the
                                   // server's "message" field is toasted.
                                   if (response.errorBody() != null) {
                                       // the error body can only be read once
                                       String errorBody = response.errorBody().string();
                                       Log.e("Ërror--->", errorBody);
                                       json = new JSONObject(errorBody);
                                       App.getInstance().toast(json.getString("message"));
                                   }

                               } catch (JSONException e) {
                                   e.printStackTrace();
                               } catch (NullPointerException e) {
                                   e.printStackTrace();
                               } catch (IOException e) {
                                   e.printStackTrace();
                               }
                           }

                           @Override
                           public void onFailure(Call<JsonObject> call, Throwable t) {
                               t.printStackTrace();
                               hideProgressBar();
                               App.getInstance().toast(getString(R.string.life_style_error_in_response));
                           }
                       });
           } else {
               hideProgressBar();
               App.getInstance().toast(getString(R.string.life_style_error_in_response));
           }
       }catch (Throwable t)
       {
           t.printStackTrace();
           hideProgressBar();
           App.getInstance().toast(getString(R.string.life_style_error_in_response));
       }
    }

    /**
     * Posts the challenge to Config.addfriend() with the target id and account read from the view
     * tags, the stored own id and token, and the static nickName. On statusCode "200" with a
     * non-empty "info", a challenge id already stored in DBHelper only shows a toast. A new id
     * triggers ChallengeHelper.resync and closes the screen.
     */
    private void inviteChallenge(final String beChallengedUserId, final String beChallengedAccount) {
        HttpTask task = new HttpTask(Config.addfriend(), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
                showProgressBar(getString(R.string.please_wait));
            }

            @Override
            public void onResults(HttpServerResponse response) {
                hideProgressBar();
                try {
                    if (!response.hasError()) {
                        JSONObject json = new JSONObject(response.response());
                        if (JSONHelper.getString(json, "statusCode").equals("200")) {
                            Logs.v("LifeStyle", "Invitation sent");

                            Logs.v("LifeStyle", json.toString());

                            // With "200" but an empty "info", nothing more happens: no toast is
                            // shown and the screen stays open.
                            if (!JSONHelper.isEmpty(json, "info")) {
                                json = JSONHelper.json(JSONHelper.json(json, "info"), 0);

                                final String id = JSONHelper.getString(json, "id");
                                final long beChallengedUserId = JSONHelper.getLong(json, "beChallengedUserId");
                                final long challengeStatus = JSONHelper.getLong(json, "challengeStatus");
                                final long challengeUserId = JSONHelper.getLong(json, "challengeUserId");
                                // This local nickName shadows the static field; it falls back to
                                // the displayed name only for the toast below.
                                String nickName = JSONHelper.getString(json, "nickName");
                                final long createdtime = JSONHelper.getLong(json, "createTimeStamp");

                                if (AppUtil.isEmpty(nickName))
                                    nickName = tName.getText().toString();

                                if (DBHelper.getInstance().hasChallengeId(id)) {
                                    App.getInstance().toast(getString(R.string.life_style_friend_already_in_list, nickName));
                                } else {
                                    ChallengeHelper.resync("Add to Challenge");
                                    finish();
                                }
                            }
                        } else {
                            if (JSONHelper.has(json, "msg"))
                                App.getInstance().toast(JSONHelper.getString(json, "msg"));
                            else
                                App.getInstance().toast(getString(R.string.challenge_not_sent));
                        }
                    } else {
                        App.getInstance().toast(getString(R.string.life_style_internet_error));
                    }
                } catch (Exception e) {
                    App.getInstance().toast(getString(R.string.life_style_error_in_response));
                }
            }
        });

        HashMap<String, String> map = new HashMap<>();
        map.put("beChallengedUserId", beChallengedUserId);
        // An empty account is sent as the literal text "null", not omitted.
        map.put("beChallengedAccount", AppUtil.isEmpty(beChallengedAccount) ? "null" : beChallengedAccount);
        // The sender's own id is read from preferences under "SEEDORN_UserIDHelo"; an unset value
        // is sent as an empty string.
        map.put("challengeUserId", AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", ""));
        map.put("challengeAccount", LoginActivity.getusername());
        map.put("nickName", nickName);
        map.put("token", AppPreferences.getInstance().getString("Token",""));
        task.add(map);
        task.print = true;
        Logs.v("Sending Challenge Request");
        task.exec();
    }


    /**
     * Shows the found-friend row and stores the ids that inviteChallenge reads. The display name
     * falls back to the contact string when the nickname is empty or the literal text "null".
     */
    private void showuser(String emailAddress_or_phoneNo, String nickName, String seedorn_id) {
        String displayName;
        if (TextUtils.isEmpty(nickName) || nickName.equals("null"))
            displayName = emailAddress_or_phoneNo;
        else
            displayName = nickName;

        new_friend_layout.setVisibility(View.VISIBLE);

        tName.setText(displayName);
        tEmail.setText(emailAddress_or_phoneNo);

        // add the seedorn id
        tEmail.setTag(emailAddress_or_phoneNo);
        // The tag holds the id from the Retrofit lookup, not the UserIDHelo from findFriend, and
        // is sent as beChallengedUserId.
        tName.setTag(seedorn_id);
    }

    /**
     * Spinner adapter over two parallel string arrays: countries_list1 supplies the shown rows and
     * countries_list supplies the values read by getPrefixItem at the same position.
     */
    class StepSpinnerAdapter extends BaseAdapter {

        private String[] mItems;
        private String[] prefixItems;

        LayoutInflater inflater;

        public StepSpinnerAdapter(Context context) {
            this.mItems = context.getResources().getStringArray(R.array.countries_list1);
            this.prefixItems = context.getResources().getStringArray(R.array.countries_list);

            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.mItems.length;
        }

        @Override
        public String getItem(int position) {
            return this.mItems[position];
        }

        public String getPrefixItem(int position){
            return this.prefixItems[position];
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        //from BaseAdapter
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Views are tagged by mode so a recycled closed-spinner view is never reused as a
            // dropdown row, and the reverse is prevented by the same check in getView.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = inflater.inflate(R.layout.country_spinner_item, parent, false);
                convertView.setTag("DROPDOWN");
            }

            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(getTitle(position));

            // The separator line is made visible only in dropdown rows; getView leaves it as the
            // layout defines it.
            convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);

            return convertView;
        }

        //from BaseAdapter
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = inflater.inflate(R.layout.country_spinner_item, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }

            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(getTitle(position));
            return convertView;
        }

        private String getTitle(int position) {
            // Out-of-range positions give an empty title instead of throwing.
            return position >= 0 && position < mItems.length ? mItems[position] : "";
        }

        /**
         * Returns the text before the first "(", e.g. "Name (+12)" gives "Name ".
         */
        private String getCustomTitle(int position) {
            String countryName = getTitle(position);
            return countryName.substring(0, countryName.indexOf("("));
        }

        /**
         * Extracts what lies between the first "(" and the following ")": "Name (+12)" gives
         * "+12"; a string with neither bracket comes back unchanged.
         */
        private String getPrefix(String str){
            if(str.contains("("))
                str = str.substring(str.indexOf("(") + 1, str.length());

            if(str.contains(")"))
                str = str.substring(0, str.indexOf(")"));

            return str;
        }
    }
} // AddToChallenge ends
