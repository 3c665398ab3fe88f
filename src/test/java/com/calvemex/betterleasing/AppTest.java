/*
 * Base for the app's Robolectric tests: before each test it starts the backend replacement on the
 * port taken from the app's base URL and grants runtime permissions, and after each test it stops
 * the server. The static helpers drive the main looper in real time: waitFor polls a condition
 * while idling the looper in 100 ms steps, and runFor, waitForStart and whileBackendStalls are
 * built on it. The instance helpers read the app field, so they work only after startBackend has
 * run. openHome chains storeLogin, SplashScreen, waitForStart and launch to reach Home the way the
 * app does.
 */
package com.calvemex.betterleasing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.calvemex.betterleasing.activities.LoginActivity;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.activities.SplashScreen;
import com.calvemex.betterleasing.attachment.User;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Base of the app's tests: a freshly seeded backend replacement on the app's base URL, permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The pair that storeLogin stores and restartBackend logs in with, so both paths act as the
     * same user.
     */
    public static final String EMAIL = "ana.lopez@example.com", PASSWORD = "Welcome1";

    /**
     * Set in startBackend; every helper that reads or writes SharedPrefs through it needs that to
     * have run.
     */
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port comes from the base_url resource, so the app's own API client reaches this
        // server.
        BackendServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        // Granted on the shadow application, so permission checks the app makes during a test see
        // these as held.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void stopBackend() {
        // Stopping after every test lets the next test's start seed the data afresh.
        BackendServer.stop();
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because work such as backend calls can
        // finish off the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each step, so a condition that never holds fails the test instead of
            // spinning; a condition already true returns without idling at all.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advancing the looper clock by 100 ms runs posted and delayed messages; the short
            // sleep gives other threads real time to deliver results.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that waitFor declares no checked exception.
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the step while the backend replacement answers nothing (every request waits for its lock) for the time given. */
    public static void whileBackendStalls(Runnable step, long millis) {
        // Requests that start while this monitor is held must wait for it, so anything step
        // triggers is answered only after step has run and millis more have passed.
        synchronized (BackendServer.class) {
            step.run();
            // runFor keeps the main looper turning while the lock is held, so UI work such as a
            // loading footer runs during the stall.
            runFor(millis);
        }
    }

    /** Runs the main looper for the given real time. */
    public static void runFor(long millis) {
        // Built on waitFor, so a duration of 10000 ms or more trips its 10 s timeout before end is
        // passed.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts the backend replacement again, seeded afresh, after it was stopped; logs in again as the app would. */
    protected void restartBackend() throws Exception {
        BackendServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        // Stores the Authorization header of a fresh login, so later API calls by the app and the
        // tests carry a token from the restarted server.
        SharedPrefs.putString(app, "Authorization", ApiClient.getApiInterface().authLogin(new User(EMAIL, PASSWORD)).execute().headers().get("Authorization"));
    }

    /** Sets the device's network up or down and broadcasts the change. */
    protected void network(boolean up) {
        // A connected WIFI info when up and a disconnected one when down; the last argument is the
        // isConnected flag.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        // Idling the looper after the broadcast delivers it to registered receivers before this
        // method returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    /** The receivers registered for network changes. */
    protected int networkReceivers() {
        // Lets a test compare counts before and after an action to check it registers no extra
        // receiver.
        return shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size();
    }

    /** Waits until the activity started the given activity, and returns that intent. */
    public static Intent waitForStart(Activity from, Class<?> target) {
        // peekNextStartedActivity leaves the intent queued; if another activity's intent is ahead
        // of the target's, the peek keeps returning it and the wait times out.
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && target.getName().equals(next.getComponent().getClassName());
        });
        // Consumes the intent just peeked, so a second call waits for a new start.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as the host would, and runs it to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        // The class is resolved by name through reflection; the unchecked cast holds only if the
        // caller's T matches that class.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the login screen once it holds its push token, types the pair and taps Login. */
    protected LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Polls the fcmToken preference until it is non-empty; a token that never arrives fails
        // after 10 s.
        waitFor(() -> !SharedPrefs.getStringOrEmpty(app, "fcmToken").isEmpty());
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The returned activity lets the caller wait for what the tap leads to, for example with
        // waitForStart.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Opens Home as the app does (stored login, SplashScreen, its Home intent) once its first screen shows. */
    protected Home openHome() throws Exception {
        // Stored before SplashScreen is built, so the splash finds a login already in place.
        storeLogin();
        // The splash is run to resumed, its Home intent is awaited and consumed, then started as a
        // new activity.
        Home home = launch(waitForStart(Robolectric.buildActivity(SplashScreen.class).setup().get(), Home.class));
        // Returns only once main_container holds a fragment; a Home that never shows one fails
        // after 10 s.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) != null);
        return home;
    }

    /** Stores a login as the login screen leaves it. */
    protected void storeLogin() {
        SharedPrefs.putString(app, "email", EMAIL);
        SharedPrefs.putString(app, "password", PASSWORD);
    }
}
