package com.calvemex.betterleasing;

import android.content.Intent;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.activities.LoginActivity;
import com.calvemex.betterleasing.activities.SplashScreen;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SplashScreenTest extends AppTest {

    @Test
    public void withoutStoredLoginOpensLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = waitForStart(splash, LoginActivity.class);
        assertFalse(next.getBooleanExtra("isReceivedPushNotification", true));
    }

    @Test
    public void withStoredLoginOpensHome() {
        storeLogin();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = waitForStart(splash, Home.class);
        assertEquals(7, SharedPrefs.getInt(app, "rentalSiteId"));
    }
}
