/*
 * Holds the application context in a static field for the whole process. init must run first,
 * because isNetworkAvailable and ApiClient's base_url lookup both read it.
 */
package com.calvemex.betterleasing.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state. The application class hands over its context with init().
 */
public class ConnectivityUtil {
    private static Context appContext;

    public static void init(Context context) {
        // Keeping the application context, not the caller's, stops an Activity from being held
        // after it ends.
        appContext = context.getApplicationContext();
    }

    static Context getContext() {
        return appContext;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
