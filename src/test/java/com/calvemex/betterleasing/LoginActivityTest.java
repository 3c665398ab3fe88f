/*
 * Drives the login screen under Robolectric against the backend replacement and checks what each
 * outcome leaves behind: the activity started, the alert on screen, the stored preferences and the
 * log lines. The helpers logged and alertMessage read Robolectric's shadow log and latest dialog,
 * so waitFor can poll them while network replies arrive on other threads. Each test begins with
 * its own login activity, built by logIn or directly with Robolectric, and uses the shared app,
 * EMAIL and PASSWORD from AppTest.
 */
package com.calvemex.betterleasing;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.activities.LoginActivity;
import com.calvemex.betterleasing.activities.SignUpActivity;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /**
     * True only when some message under the tag equals text exactly; a message that merely
     * contains text does not count.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(text));
    }

    private String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog was ever built and when the latest one has been
        // dismissed, so polling for non-null waits for a dialog that is actually on screen.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void residentReachesHomeAndSendsPushToken() {
        LoginActivity login = logIn(EMAIL, PASSWORD);
        Intent home = waitForStart(login, Home.class);
        // The default of true makes the assertion fail if the extra is missing, so a plain login
        // must set it to false explicitly.
        assertFalse(home.getBooleanExtra("isReceivedPushNotification", true));
        assertEquals(7, SharedPrefs.getInt(app, "rentalSiteId"));
        assertEquals(1, SharedPrefs.getInt(app, "tenant_id"));
        assertEquals(EMAIL, SharedPrefs.getStringOrEmpty(app, "email"));
        assertTrue(SharedPrefs.getStringOrEmpty(app, "Authorization").startsWith("Bearer "));
        String token = SharedPrefs.getStringOrEmpty(app, "fcmToken");
        // The stored token must equal the one the Firebase instance ID hands out now, so login
        // stores the live token.
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), token);
        // the token that went out, and the server's acceptance of it
        assertTrue(logged("LoginActivity", app.getString(R.string.fcm_token) + token));
        // The status-code line is logged only when the server answers, which is later than the
        // token line, so it is polled rather than asserted at once; the tag comes from a string
        // resource and the message is the code.
        waitFor(() -> logged(app.getString(R.string.fcm_status_code), "200"));
    }

    @Test
    public void wrongPasswordShowsDialogAndClearsPassword() {
        LoginActivity login = logIn(EMAIL, "Wrong999");
        waitFor(() -> alertMessage() != null);
        assertEquals(app.getString(R.string.invalid_username_password), alertMessage());
        // A refused login empties only the password field, then starts no activity and stores no
        // email.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPrefs.getStringOrEmpty(app, "email"));
    }

    @Test
    public void firstTimeResidentIsToldToFinishSignUp() {
        // An account whose sign-up is unfinished gets a dialog instead of reaching Home.
        LoginActivity login = logIn("ben.ortiz@example.com", "Temp2468");
        waitFor(() -> alertMessage() != null);
        assertEquals(app.getString(R.string.complete_signup_process), alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginButtonNeedsBothFieldsAndClearIconEmptiesItsField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email), password = login.findViewById(R.id.password);
        // The button stays disabled until both fields hold text, and clearing the password with
        // its clear icon disables it again.
        assertFalse(login.findViewById(R.id.login).isEnabled());
        email.setText(EMAIL);
        assertFalse(login.findViewById(R.id.login).isEnabled());
        password.setText(PASSWORD);
        assertTrue(login.findViewById(R.id.login).isEnabled());
        login.findViewById(R.id.iv_clear_2).performClick();
        assertEquals("", password.getText().toString());
        assertFalse(login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void malformedEmailSendsNoLogin() {
        LoginActivity login = logIn("ana.lopez", PASSWORD);
        // A malformed email is refused before any request is made, so the progress bar never
        // appears.
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());
        // Advances the main looper two simulated seconds so that any late reply would have landed
        // before checking that nothing happened.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPrefs.getStringOrEmpty(app, "Authorization"));
    }

    @Test
    public void signUpLinkOpensSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
