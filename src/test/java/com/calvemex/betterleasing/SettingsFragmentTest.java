/*
 * Covers the Settings tab: the version text, the property logo and logout, which must clear the
 * stored credentials, replace the push token and start LoginActivity. The second test holds
 * AsyncTask work in a list through ShadowPausedAsyncTask.overrideExecutor, leaves the tab, and
 * only then runs the held tasks, so the logout work completes after its fragment is gone.
 */
package com.calvemex.betterleasing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.activities.LoginActivity;
import com.calvemex.betterleasing.fragments.HomeFragment;
import com.calvemex.betterleasing.settings.SettingsFragment;
import com.calvemex.betterleasing.utility.SharedPrefs;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SettingsFragmentTest extends AppTest {

    @Test
    public void showsVersionAndLogoAndLogoutDropsLoginForLoginScreen() throws Exception {
        Home home = launch(waitForStart(logIn(EMAIL, PASSWORD), Home.class));
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) != null);
        ((android.support.design.widget.BottomNavigationView) home.findViewById(R.id.navigation))
                .setSelectedItemId(R.id.navigation_settings);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SettingsFragment);
        View settings = home.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();

        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Rules out a match where both the package version and the shown text are empty.
        assertFalse(version == null || version.isEmpty());
        assertEquals(version, ((TextView) settings.findViewById(R.id.text_set)).getText().toString());
        // The logo is loaded asynchronously, so its drawable is polled for.
        waitFor(() -> ((ImageView) settings.findViewById(R.id.iv_property_logo)).getDrawable() != null);

        String token = FirebaseInstanceId.getInstance().getToken();
        settings.findViewById(R.id.btn_logout).performClick();
        waitForStart(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        // After logout the instance ID hands out a new token, so the old one no longer matches.
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
        // Passing the key as the assertion message names the entry that was not cleared.
        for (String key : new String[]{"email", "password", "Authorization", "fcmToken", "logoUrl"})
            assertEquals(key, "", SharedPrefs.getStringOrEmpty(app, key));
    }

    @Test
    public void logoutGoesOnWhenTheTabIsLeftBeforeItRuns() throws Exception {
        Home home = openHome();
        home.findViewById(R.id.navigation_settings).performClick();
        waitFor(() -> HomeTest.shown(home) instanceof SettingsFragment);
        List<Runnable> tasks = new ArrayList<>();
        // From here on AsyncTask work is only queued, not run.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        HomeTest.shown(home).getView().findViewById(R.id.btn_logout).performClick();
        home.findViewById(R.id.navigation_home).performClick();
        waitFor(() -> HomeTest.shown(home) instanceof HomeFragment);
        // The held logout tasks run only after HomeFragment has replaced the Settings tab.
        tasks.forEach(Runnable::run);
        waitForStart(home, LoginActivity.class);
        assertEquals("", SharedPrefs.getStringOrEmpty(app, "email"));
    }
}
