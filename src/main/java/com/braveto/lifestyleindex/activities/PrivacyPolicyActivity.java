/*
 * Shows a privacy policy in two steps and records the user's acceptance. onCreate checks that at
 * least one listed companion app is installed; if none is, a dialog appears whose OK closes the
 * screen. Otherwise it checks that at least one app meets its minimum version code and, if none
 * does, offers the store page. It also starts the history sync the first time. Next swaps the
 * intro layout for the scrolling policy, and Accept sends the acceptance for the stored user id
 * through Retrofit. Only a successful reply writes Accepted to the "GDPR" preferences and opens
 * Dashboard; errors show a toast and leave the screen open.
 */
package com.braveto.lifestyleindex.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.AppUtil;
import com.braveto.lifestyleindex.utils.Constant;
import com.braveto.lifestyleindex.utils.LifeStyleHelper;
import com.braveto.lifestyleindex.utils.Logs;
import com.braveto.lifestyleindex.utils.RetroJson;
import com.braveto.lifestyleindex.utils.RetrofitObject2;
import com.braveto.lifestyleindex.views.AlertHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PrivacyPolicyActivity extends BaseActivity {
    private Button btnAccept, btnNext;

    /**
     * The "GDPR" preference file opened in onCreate; editor writes only the Accepted flag, after a
     * successful upload.
     */
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    private TextView tag_line,tag_line_title;
    LinearLayout layout_1;
    ScrollView layout_2;

    ProgressDialog pDialog;

    /**
     * Preference key read in sendData for the user id sent with the acceptance.
     */
    public static final String KEY_USERID_HELO = "UserIDHelo";

    RetrofitObject2 retrofitObject;
    Retrofit retrofit;
    RetroJson retroJson;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = this.getSharedPreferences("GDPR", MODE_MULTI_PROCESS);
        editor = pref.edit();

        setContentView(R.layout.layout_privacy_policy);
        layout_2 = (ScrollView) findViewById(R.id.layout_2);
        layout_1 = (LinearLayout) findViewById(R.id.layout_1);

        tag_line_title = (TextView) findViewById(R.id.tag_line_title);
        tag_line = (TextView) findViewById(R.id.tag_line);

        btnNext = (Button) findViewById(R.id.btnNext);
        btnAccept = (Button) findViewById(R.id.btnAccept);

        AppPreferences.getInstance().getvalue("SEEDORN_UserIDHelo", "");
        // The history sync runs only while the sync_ls_index_first_time flag is false; this screen
        // never sets that flag itself.
        boolean user_hist = AppPreferences.getInstance().getbool("sync_ls_index_first_time", false);

        if (!user_hist) {
            LifeStyleHelper.historyData();
        }

        boolean is_installed = false, isVersionSupported = false;
        // apps and minVersions are parallel arrays. minVersions[i] is the minimum for apps[i], so
        // both must keep the same order and length.
        String[] apps = {"com.braveto.helo", "com.heka.w22", "com.braveto.helo.th", "com.heka.w22.taiwan", "com.seedmornlx.w22", "com.heka.w22.thai", "com.braveto.hekaplus"};
        // minimum supported version code for each companion app above
        int[] minVersions = {2017032101,2017010501, 2, 2017122301, 2017020802, 2017122914, 2017122914};
        // Any single installed app sets is_installed; the loop keeps going, but the result stays
        // the same.
        for (int i = 0; i < apps.length; i++) {
            if (AppUtil.isAppInstalled(PrivacyPolicyActivity.this, apps[i])) {
                is_installed = true;
            }
        }

        // With none installed, the dialog's OK closes this screen, so the policy cannot be
        // accepted.
        if (!is_installed) {
            AlertHelper.displayLinkMessage(PrivacyPolicyActivity.this, "",
                    getString(R.string.life_style_app_not_installed, "Helo or Heka"),
                    "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrivacyPolicyActivity.this.finish();
                        }
                    });

        } else {
            // Each app is compared with its own minimum, and one match is enough. Example: if
            // com.heka.w22 reports 2017010501, index 1 equals its minimum and the check passes.
            for (int i = 0; i < apps.length; i++) {
                int versionCode = AppUtil.getAppInfo(apps[i]);
                Logs.v(String.valueOf(versionCode));
                if ((versionCode >= minVersions[i])) {
                    isVersionSupported = true;
                }
            }
            // With no supported version, OK opens the store page for com.braveto.helo. This screen
            // stays open.
            if (!isVersionSupported) {
                AlertHelper.displayLinkMessage(PrivacyPolicyActivity.this, "",
                        getString(R.string.life_style_helo_not_supported),
                        getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtil.openPlayStore(PrivacyPolicyActivity.this, "com.braveto.helo");
                            }
                        });
            }
        }

    }


    /**
     * Next hides the intro layout and shows the scrolling policy, and Accept starts the upload;
     * other view ids do nothing.
     */
    public void onClick(View view) {

        if (view.getId() == R.id.btnAccept) {
            sendData();
        } else if (view.getId() == R.id.btnNext) {
            layout_1.setVisibility(View.GONE);
            layout_2.setVisibility(View.VISIBLE);
        }


    }


    public void sendData() {
        // Set before the request and left set whatever the request's outcome.
        Constant.IS_PROFILE = true;
        // The dialog cannot be cancelled. It is dismissed in onResponse, onFailure, without a
        // user id and in the catch below.
        pDialog = ProgressDialog.show(PrivacyPolicyActivity.this, "", getResources().getString(R.string.uploading_data), true);
        pDialog.setCancelable(false);

        try {
            // "0" is the default used when no id is stored. No request is sent then, and the
            // dialog is dismissed at once.
            String user_id = AppPreferences.getInstance().getvalue(KEY_USERID_HELO, "0");

            if (!user_id.equalsIgnoreCase("0")) {

                retrofitObject = null;
                // Each call takes the Retrofit instance from RetrofitObject2, builds a fresh
                // RetroJson proxy and sends the user id with "1".
                retrofit = RetrofitObject2.getInstance();
                retroJson = retrofit.create(RetroJson.class);
                Call<JsonObject> call = retroJson.profile_update_special(user_id, "1");

                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Dismissed first, so every reply path, including the exceptions caught
                        // below, leaves the dialog closed.
                        pDialog.dismiss();
                        try {

                            if (response.body() != null) {
                                if (response.isSuccessful()) {
                                    // If the body does not parse, JSONException is thrown here, so
                                    // Accepted is not saved and Dashboard is not opened.
                                    JSONObject jsonObj = new JSONObject(response.body().toString());
                                    editor.putBoolean("Accepted", true);
                                    // commit writes synchronously, so the flag is on disk before
                                    // Dashboard starts.
                                    editor.commit();
                                    startActivity(new Intent(PrivacyPolicyActivity.this, Dashboard.class));
                                    PrivacyPolicyActivity.this.finish();
                                }
                            }

                            // An error reply has to hold JSON with a uiMessage field, and that
                            // message is shown. A missing field or bad JSON throws JSONException,
                            // which only prints the stack trace.
                            if (response.errorBody() != null) {
                                JSONObject jsonObject = null;
                                jsonObject = new JSONObject(response.errorBody().string());
                                Toast.makeText(PrivacyPolicyActivity.this, jsonObject.getString("uiMessage"), Toast.LENGTH_LONG).show();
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
                        pDialog.dismiss();
                        t.printStackTrace();
                        // A network failure shows the throwable's text; the user stays on this
                        // screen and can tap Accept again.
                        Toast.makeText(PrivacyPolicyActivity.this, t.toString(), Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                pDialog.dismiss();
            }
        } catch (Throwable e) {
            pDialog.dismiss();
            e.printStackTrace();
            Toast.makeText(PrivacyPolicyActivity.this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
