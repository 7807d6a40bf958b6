/*
 * Lazily builds one shared Retrofit client on the first getInstance call and returns that same
 * instance afterwards. Its Gson is lenient, writes nulls and maps only @Expose fields.
 */
package com.braveto.lifestyleindex.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitObject {
    private static Retrofit retrofit;
    static long timeInMilliseconds;

    public static Retrofit getInstance() {

        // Config.getLifestyleUrl() is read only here, so a later change to it does not reach the
        // cached client.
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

                    .build();

        }

        return retrofit;
    }
}
