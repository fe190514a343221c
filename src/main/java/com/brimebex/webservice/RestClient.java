/*
 * Builds the Retrofit Api over one shared OkHttpClient; create is also what RestClientToken uses,
 * with an interceptor added. Gson turns answers into the model classes, and Retrofit callbacks are
 * posted to the main thread's Handler.
 */
package com.brimebex.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimebex.constants.WsConstant;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Api client for the calls made before sign-in. The server address comes from the system property
 * "brimebex.api.url", else WsConstant.API_BASE_URL. Callbacks run on the main thread.
 */
public class RestClient {

    public static final String BASE_URL_PROPERTY = "brimebex.api.url";
    /**
     * Shared by every client so they reuse one connection pool; RestClientToken derives its client
     * from it.
     */
    static final OkHttpClient CLIENT = new OkHttpClient();

    private final Api api;

    public RestClient(Context context) {
        api = create(CLIENT);
    }

    static Api create(OkHttpClient client) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // The property is read on every create call, so it must be set before a client is built;
        // Retrofit rejects a base url that does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, WsConstant.API_BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        handler.post(runnable);
                    }
                })
                .build()
                .create(Api.class);
    }

    public RestClient getInstance() {
        return this;
    }

    public Api get() {
        return api;
    }
}
