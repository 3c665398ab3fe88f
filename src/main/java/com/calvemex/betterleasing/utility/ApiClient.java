/*
 * Lazily builds and caches the one ApiInterface implementation. The class-wide lock makes
 * concurrent first calls build it only once. It reads base_url through ConnectivityUtil's stored
 * context, so ConnectivityUtil.init must have run before the first call.
 */
package com.calvemex.betterleasing.utility;

import android.os.Handler;
import android.os.Looper;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.interfaces.ApiInterface;
import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit service. Its base URL is the base_url string resource; callbacks run on the
 * main thread.
 */
public class ApiClient {
    private static ApiInterface apiInterface;

    public static synchronized ApiInterface getApiInterface() {
        if (apiInterface == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            apiInterface = new Retrofit.Builder()
                    .baseUrl(ConnectivityUtil.getContext().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiInterface.class);
        }
        return apiInterface;
    }
}
