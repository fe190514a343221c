/*
 * Builds its Api through RestClient.create, giving it a copy of the shared OkHttp client with a
 * token-setting interceptor.
 */
package com.brimebex.webservice;

import android.content.Context;

import com.brimebex.constants.AppGlobal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Api client for signed-in calls: every request carries the stored auth token in the
 * "user_token" header.
 */
public class RestClientToken {

    private final Api api;

    public RestClientToken(final Context context) {
        api = RestClient.create(RestClient.CLIENT.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The preference is read per request, so a token stored after this object is built
                // is still sent; header() replaces any earlier user_token value.
                return chain.proceed(chain.request().newBuilder()
                        .header("user_token", AppGlobal.getStringPreference(context, "user_token"))
                        .build());
            }
        }).build());
    }

    public RestClientToken getInstance() {
        return this;
    }

    public Api get() {
        return api;
    }
}
