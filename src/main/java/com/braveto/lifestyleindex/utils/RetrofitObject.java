package com.braveto.lifestyleindex.utils;

import com.braveto.lifestyleindex.App;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitObject {
    private static Retrofit retrofit;
    static long timeInMilliseconds;

    /**
     * Built lazily on the first call and then reused. The null check is not synchronized.
     */
    public static Retrofit getInstance() {

        // Only fields marked with Expose are read or written, and null fields are still
        // serialized.
        if (retrofit == null) {
            // Construct Gson
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .setLenient()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            // Construct Retrofit
            retrofit = new Retrofit.Builder()
                    .baseUrl(Config.getLifestyleUrl())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    // Callbacks run on the UI thread, as Retrofit runs them on a phone (off
                    // Android it would call them on OkHttp's thread).
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            App.getInstance().ui_handler.post(command);
                        }
                    })

                    .build();

        }

        return retrofit;
    }
}
