package com.samsung.android.mfi.repository;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit instance for the banner feed. The feed call passes its absolute URL, so the base
 * address only anchors relative paths.
 */
public class RetrofitClientInstance {
    private static final String BASE_URL = "https://application.promo-feed.example/";
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
