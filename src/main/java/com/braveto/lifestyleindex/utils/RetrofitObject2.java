/*
 * Holds a second lazily built Retrofit client with the same settings as RetrofitObject. It is
 * cached in its own static field, so the two classes hand out distinct instances.
 */
package com.braveto.lifestyleindex.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitObject2 {
    private static Retrofit retrofit;
    static long timeInMilliseconds;

    public static Retrofit getInstance() {

        // Built on the first call only; the base URL and Gson settings stay fixed from then on.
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
