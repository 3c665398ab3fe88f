package com.calvemex.betterleasing;

import android.content.Intent;
import android.view.View;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.activities.LoginActivity;
import com.calvemex.betterleasing.activities.SplashScreen;
import com.calvemex.betterleasing.service.MessageInboxReadReceiptService;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void fromPushStartsReadReceiptAndCarriesMessageToHome() {
        storeLogin();
        Intent push = new Intent(app, SplashScreen.class).putExtra("id", "msg-2")
                .putExtra("title", "Parking lot resurfacing").putExtra("messageModel", "MESSAGE");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, push).setup().get();
        Intent receipt = shadowOf(app).getNextStartedService();
        assertEquals(MessageInboxReadReceiptService.class.getName(), receipt.getComponent().getClassName());
        assertEquals("msg-2", receipt.getStringExtra(app.getString(R.string.messageId)));
        assertEquals("MESSAGE", receipt.getStringExtra("messageModel"));
        Intent home = waitForStart(splash, Home.class);
        assertTrue(home.getBooleanExtra("isReceivedPushNotification", false));
        assertEquals("msg-2", home.getStringExtra(""));
        assertEquals("MESSAGE", home.getStringExtra("messageModel"));
    }

    @Test
    public void storedLoginTheServerRefusesIsDroppedForLogin() {
        SharedPrefs.putString(app, "email", EMAIL);
        SharedPrefs.putString(app, "password", "Changed9");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitForStart(splash, LoginActivity.class);
        assertEquals("", SharedPrefs.getString2(app, "email"));
    }

    @Test
    public void storedLogoReplacesAppName() {
        SplashScreen plain = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.tv_app_name).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.iv_property_logo).getVisibility());
        SharedPrefs.putString(app, "logoUrl", app.getString(R.string.base_url) + "files/1/logo.png");
        SplashScreen branded = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(View.GONE, branded.findViewById(R.id.tv_app_name).getVisibility());
        assertEquals(View.VISIBLE, branded.findViewById(R.id.iv_property_logo).getVisibility());
    }
}
