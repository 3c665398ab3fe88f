/*
 * Robolectric tests drive SplashScreen through its start-up paths: no stored login, a stored login
 * the server accepts or refuses, a launch from a push message, a stored logo, a network that drops
 * and returns, a denied permission and a backend that is down. Each test builds the activity with
 * setup() and then checks what came of it: the next activity or service it started, SharedPrefs,
 * or which views are visible. Helpers such as storeLogin, waitForStart, waitFor and runFor are
 * inherited from AppTest.
 */
package com.calvemex.betterleasing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.activities.LoginActivity;
import com.calvemex.betterleasing.activities.SplashScreen;
import com.calvemex.betterleasing.service.MessageInboxReadReceiptService;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTest {

    @Test
    public void withoutStoredLoginOpensLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = waitForStart(splash, LoginActivity.class);
        // The default of true makes this fail if the extra is missing, so the splash must set it
        // to false explicitly.
        assertFalse(next.getBooleanExtra("isReceivedPushNotification", true));
    }

    @Test
    public void withStoredLoginOpensHome() {
        storeLogin();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = waitForStart(splash, Home.class);
        // The splash must save the rental site id from the login answer before it starts Home.
        assertEquals(7, SharedPrefs.getInt(app, "rentalSiteId"));
    }

    @Test
    public void fromPushStartsReadReceiptAndCarriesMessageToHome() {
        storeLogin();
        // Extras shaped like a push message. seed() in BackendServer takes ids from one counter
        // starting at 1, and the logo file takes att-1 first, so msg-2 is the first seeded inbox
        // message.
        Intent push = new Intent(app, SplashScreen.class).putExtra("id", "msg-2")
                .putExtra("title", "Parking lot resurfacing").putExtra("messageModel", "MESSAGE");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, push).setup().get();
        // The service is read as soon as setup() returns, before waiting for Home, so the splash
        // must start the read receipt during setup().
        Intent receipt = shadowOf(app).getNextStartedService();
        assertEquals(MessageInboxReadReceiptService.class.getName(), receipt.getComponent().getClassName());
        // The service gets the id under the key held in the messageId string resource, while
        // messageModel travels under a literal key.
        assertEquals("msg-2", receipt.getStringExtra(app.getString(R.string.messageId)));
        assertEquals("MESSAGE", receipt.getStringExtra("messageModel"));
        Intent home = waitForStart(splash, Home.class);
        assertTrue(home.getBooleanExtra("isReceivedPushNotification", false));
        assertEquals("msg-2", home.getStringExtra(""));
        assertEquals("MESSAGE", home.getStringExtra("messageModel"));
    }

    @Test
    public void storedLoginTheServerRefusesIsDroppedForLogin() {
        // This password is expected not to match the seeded account, so the login is refused and
        // the splash must drop the stored email.
        SharedPrefs.putString(app, "email", EMAIL);
        SharedPrefs.putString(app, "password", "Changed9");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitForStart(splash, LoginActivity.class);
        assertEquals("", SharedPrefs.getStringOrEmpty(app, "email"));
    }

    @Test
    public void storedLogoReplacesAppName() {
        SplashScreen plain = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.tv_app_name).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.iv_property_logo).getVisibility());
        // With a logo URL stored, a second splash must hide the app name and show the logo view
        // instead.
        SharedPrefs.putString(app, "logoUrl", app.getString(R.string.base_url) + "files/1/logo.png");
        SplashScreen branded = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(View.GONE, branded.findViewById(R.id.tv_app_name).getVisibility());
        assertEquals(View.VISIBLE, branded.findViewById(R.id.iv_property_logo).getVisibility());
    }

    @Test
    public void aReturningNetworkLogsInOnceAndOneReceiverStaysWhenTheSplashComesBack() {
        storeLogin();
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        waitForStart(splash, Home.class);
        // Counting the registered network receivers before and after a pause, stop, start and
        // resume cycle proves that returning to the splash does not add a second receiver.
        int receivers = networkReceivers();
        controller.pause().stop().start().resume();
        assertEquals(receivers, networkReceivers());
        // Only a drop followed by a return triggers one new login and Home start. A further
        // network-up with no drop before it must start nothing, even after running for 2000.
        network(false);
        network(true); // logs in again
        waitForStart(splash, Home.class);
        network(true);
        runFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aDeniedPermissionClosesTheSplash() {
        // With both permissions denied up front, the splash has to request them. The answer below
        // grants one and denies the other.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        // Robolectric queues the permission request as a started activity, so it is taken off the
        // queue here to keep the final assertNull meaningful.
        shadowOf(splash).getNextStartedActivity(); // the request
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One denial is enough to finish the splash, and no login or Home start may follow it.
        assertTrue(splash.isFinishing());
        runFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aLoginRequestThatFailsIsShown() {
        storeLogin();
        // With the local BackendServer stopped, the stored-login request fails at the connection.
        // The splash must report this in an alert with the something_went_wrong text.
        BackendServer.stop();
        Robolectric.buildActivity(SplashScreen.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.something_went_wrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
