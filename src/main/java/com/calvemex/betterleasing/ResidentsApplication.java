/*
 * Runs once per process, before any activity starts: super.onCreate first, then it registers
 * FontAwesomeModule with Iconify and hands this application object to ConnectivityUtil.init.
 */
package com.calvemex.betterleasing;

import android.app.Application;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.calvemex.betterleasing.utility.ConnectivityUtil;

/**
 * The app's start: registers the FontAwesome icons that every IconDrawable draws and hands
 * ConnectivityUtil the application context.
 */
public class ResidentsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Iconify.with(new FontAwesomeModule());
        ConnectivityUtil.init(this);
    }
}
