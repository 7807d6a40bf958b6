/*
 * Refreshes the stored auth token when it is missing or older than three hours, then runs
 * LifeStyleHelper.checkLastIndexTime. The token request is asynchronous, so update waits ten
 * seconds after starting a refresh and calls the check at once otherwise. A successful response
 * stores the token and its fetch time in AppPreferences and sets Constant.TOKEN.
 */
package com.braveto.lifestyleindex.utils;

import com.google.gson.JsonObject;
import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.logging.LoggingManager;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateHelper {

    public static void update() {

        // The 10000 ms wait is fixed and not tied to the token callback, so the check may run
        // before or after the new token is saved.
        if (updateToken())
            App.getInstance().ui_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LifeStyleHelper.checkLastIndexTime();

                }
            }, 10000);

        else
            LifeStyleHelper.checkLastIndexTime();

    }

    public static boolean updateToken() {

        boolean refresh = false;
        // -1 means no token has been fetched yet.
        long tokenTime = AppPreferences.getInstance().getLong("Token_Time", -1);
        if (tokenTime != -1) {
            // 3 * 60 * 60 * 1000 is 10,800,000 ms, or three hours.
            if (System.currentTimeMillis() - tokenTime > 3 * 60 * 60 * 1000L) {
                refresh = true;

                LoggingManager.getScheduleInstance().log("UpdateHelper refresh > 3 hours");

            }
        } else
            refresh = true;

        if (refresh) {
            LoggingManager.getScheduleInstance().log("UpdateHelper refresh");
            _updateToken();
        }

        return refresh;
    }

    private static void _updateToken() {

        try {
            RetroJson service =
                    RetrofitObject.getInstance().create(RetroJson.class);

            Call<JsonObject> tokenCall = service.getToken("YOUR_USERNAME", "YOUR_PASSWORD");
            tokenCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    try {
                        if (response.isSuccessful()) {

                            // The Gson JsonObject is reparsed from its text into an org.json
                            // JSONObject. A missing token key throws, is caught below, and leaves
                            // the earlier token and time unchanged.
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            AppPreferences.getInstance().putString("Token", jsonObject.getString("token"));
                            AppPreferences.getInstance().putLong("Token_Time", System.currentTimeMillis());

                            Constant.TOKEN = jsonObject.getString("token");

                        } else {
                            response.errorBody().toString();
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());


                        }


                    } catch (Exception e) {

                    }
                }


                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });

        } catch (Exception e) {

        }
    }
}
