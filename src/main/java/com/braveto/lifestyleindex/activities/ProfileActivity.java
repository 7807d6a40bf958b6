/*
 * Fetches the signed-in user's profile once, when the screen is created, and fills four text views
 * from it. onCreate sets the layout, a title bar whose click closes the screen, and a progress
 * bar, then enqueues getUserInfo on the Retrofit client. Both callbacks hide the progress bar.
 * Only a successful answer with a body and a "data" part reaches show. Any other answer, or a
 * network failure, ends in a toast and leaves the fields as the layout has them.
 */
package com.braveto.lifestyleindex.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;
import com.braveto.lifestyleindex.model.GetProfile;
import com.braveto.lifestyleindex.model.ProfileData;
import com.braveto.lifestyleindex.utils.AppPreferences;
import com.braveto.lifestyleindex.utils.RetroJson;
import com.braveto.lifestyleindex.utils.RetrofitObject2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the signed-in user's profile as the server sends it (readLifeStyleUserInfo).
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile);
        title(R.string.life_style_text_title_profile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showProgressBar(R.string.please_wait);
        // The id is the one stored under LoginActivity.KEY_USERID_HELO; "0" is sent when none is
        // stored.
        String userId = AppPreferences.getInstance().getvalue(LoginActivity.KEY_USERID_HELO, "0");
        RetroJson retroJson = RetrofitObject2.getInstance().create(RetroJson.class);
        // enqueue runs the call off the UI thread, and Retrofit on Android delivers the callbacks
        // on the main thread, so they may touch views.
        retroJson.getUserInfo(userId).enqueue(new Callback<GetProfile>() {
            @Override
            public void onResponse(Call<GetProfile> call, Response<GetProfile> response) {
                hideProgressBar();
                // All three checks are needed: a non-2xx answer has no parsed body, and a body
                // without "data" would hand show a null.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    show(response.body().getData());
                } else {
                    App.getInstance().toast(R.string.failed);
                }
            }

            @Override
            public void onFailure(Call<GetProfile> call, Throwable t) {
                hideProgressBar();
                App.getInstance().toast(R.string.life_style_internet_error);
            }
        });
    }

    /**
     * Each view gets the server's string as it is; a null field shows as empty text.
     */
    private void show(ProfileData data) {
        ((TextView) findViewById(R.id.first_name)).setText(data.getFirstName());
        ((TextView) findViewById(R.id.last_name)).setText(data.getLastName());
        ((TextView) findViewById(R.id.gender)).setText(data.getGender());
        ((TextView) findViewById(R.id.dob)).setText(data.getDob());
    }
}
