/*
 * Each call builds a fresh Retrofit and API proxy, while every proxy shares one OkHttpClient and
 * with it one connection pool.
 */
package com.pellatro.androidtv.remote;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the provider's API for a server URL ("scheme://host:port", no trailing slash). Answers
 * are delivered on the main thread, where the callers use them.
 */
public class RetroClass {
    private static final OkHttpClient client = new OkHttpClient();

    public static APIService getAPIService(String serverUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL that doesn't end in "/", hence the added slash;
        // callbackExecutor runs enqueue callbacks through mainHandler.post.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl + "/")
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(APIService.class);
    }
}
