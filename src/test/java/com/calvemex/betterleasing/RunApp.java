/*
 * Steps through the app's screens as a user would. Each pass waits up to 50 rounds of 100 ms of
 * looper time for the current activity to start another, prints the visible texts, then builds the
 * next activity from the recorded intent. The loop ends when a screen starts nothing in time,
 * except that the login screen is filled in once and then waited on again.
 */
package com.calvemex.betterleasing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: SplashScreen launched under Robolectric, with the runtime
 * permissions granted, against the running backend replacement. Prints each screen it reaches.
 * With -Demail and -Dpassword it logs in on the login screen. Not part of the test suite: run it
 * with `mvn test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Granted before the splash screen starts, so the app's checks of these permissions
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity screen = Robolectric.buildActivity(Class.forName("com.calvemex.betterleasing.activities.SplashScreen")
                .asSubclass(Activity.class)).setup().get();
        String email = System.getProperty("email"), password = System.getProperty("password");
        while (screen != null) {
            Intent next = null;
            // Each round advances the main looper 100 ms and sleeps 20 ms of real time so replies
            // from network threads can arrive; 50 rounds give about five simulated seconds.
            for (int i = 0; i < 50 && next == null; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(screen).getNextStartedActivity();
            }
            print(screen);
            // Fires only once: email is set to null afterwards, so if login leads nowhere the next
            // pass ends the loop.
            if (next == null && screen.getClass().getSimpleName().equals("LoginActivity") && email != null) {
                ((EditText) screen.findViewById(R.id.email)).setText(email);
                ((EditText) screen.findViewById(R.id.password)).setText(password);
                screen.findViewById(R.id.login).performClick();
                email = null;
                // Keeps the same screen, so the next pass waits for the login result.
                continue;
            }
            // The next activity is built with the recorded intent so its extras reach it.
            screen = next == null ? null : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped with its whole subtree.
        if (!view.isShown()) return;
        // Password fields are left out so the typed password is never printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && !(((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod))
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
