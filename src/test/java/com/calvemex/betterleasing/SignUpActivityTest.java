/*
 * Drives the two-step sign-up screen. submitEmail builds the activity once and submits an email;
 * for a first-time resident the server's reply reveals the details block filled with stored
 * values, and submitDetails fills and submits that block. detailsShown and alertMessage are polled
 * through waitFor, and dot reads which drawable resource each step indicator was created from. The
 * signUp field stays null until submitEmail or a test builds it, and repeated submitEmail calls in
 * one test reuse the same screen.
 */
package com.calvemex.betterleasing;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.activities.LoginActivity;
import com.calvemex.betterleasing.activities.SignUpActivity;
import com.calvemex.betterleasing.utility.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpActivityTest extends AppTest {
    private static final String BEN = "ben.ortiz@example.com";

    private SignUpActivity signUp;

    private String text(int id) {
        return ((EditText) signUp.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) signUp.findViewById(id)).setText(text);
    }

    private boolean detailsShown() {
        return signUp.findViewById(R.id.sign_up_details_block).getVisibility() == View.VISIBLE;
    }

    private String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The sign-up screen with the email entered and Next tapped. */
    private void submitEmail(String email) {
        // Built only once, so a test can submit several emails on the same screen.
        if (signUp == null)
            signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(R.id.email, email);
        signUp.findViewById(R.id.next).performClick();
    }

    private void submitDetails(String first, String last, String password, String confirm) {
        type(R.id.first_name, first);
        type(R.id.last_name, last);
        type(R.id.password, password);
        type(R.id.password_confirmation, confirm);
        signUp.findViewById(R.id.next).performClick();
    }

    private int dot(int id) {
        return shadowOf(((ImageView) signUp.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstTimeEmailOpensDetailsWithStoredNames() {
        submitEmail(BEN);
        // Right after Next the first dot is black; once the details appear the second turns black
        // and the first gray.
        assertEquals(R.drawable.black_dot, dot(R.id.firt_dot));
        waitFor(this::detailsShown);
        assertEquals(View.GONE, signUp.findViewById(R.id.email_address_block).getVisibility());
        assertEquals("Ben", text(R.id.first_name));
        assertEquals("Ortiz", text(R.id.last_name));
        assertEquals("5550102", text(R.id.phone));
        assertEquals(R.drawable.black_dot, dot(R.id.second_dot));
        assertEquals(R.drawable.gray_dot, dot(R.id.firt_dot));
        // The email check stores the rental site id.
        assertEquals(7, SharedPrefs.getInt(app, "rentalSiteId"));
    }

    @Test
    public void detailsRefuseDifferentPasswordsAndBadNamesWithoutSending() {
        submitEmail(BEN);
        waitFor(this::detailsShown);
        submitDetails("Ben", "Ortiz", "Newpass1", "Newpass2");
        // Mismatched passwords raise a dialog at once, with no wait, so the check happens before
        // any request; dismissing it lets later alertMessage calls return null.
        assertEquals(app.getString(R.string.password_not_match), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        submitDetails("B3n", "Ortiz", "Newpass1", "Newpass1");
        // A digit in the first name is refused without showing the progress bar, so no request is
        // sent; a blank last name below is refused the same way.
        assertEquals(View.GONE, signUp.findViewById(R.id.progress_bar).getVisibility());
        submitDetails("Ben", " ", "Newpass1", "Newpass1");
        assertEquals(View.GONE, signUp.findViewById(R.id.progress_bar).getVisibility());
        // Neither name refusal shows a dialog or leaves the screen.
        assertNull(alertMessage());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void updateReachesHomeAndResidentCanLogInAfterwards() {
        submitEmail(BEN);
        waitFor(this::detailsShown);
        submitDetails("Benjamin", "Ortiz", "Newpass1", "Newpass1");
        waitForStart(signUp, Home.class);
        assertEquals(BEN, SharedPrefs.getStringOrEmpty(app, "email"));
        assertEquals("Newpass1", SharedPrefs.getStringOrEmpty(app, "password"));
        assertTrue(SharedPrefs.getStringOrEmpty(app, "Authorization").startsWith("Bearer "));

        // With preferences cleared, the second login depends on the server having stored the
        // update; the userName it stores joins the new first and last names without a space.
        SharedPrefs.clearPreferences(app);
        LoginActivity login = logIn(BEN, "Newpass1");
        waitForStart(login, Home.class);
        assertEquals("BenjaminOrtiz", SharedPrefs.getStringOrEmpty(app, "userName"));
    }

    @Test
    public void registeredApplicantAndUnknownEmailsGetTheirAlerts() {
        // Each email gets its own alert; the loop reuses one screen and dismisses each dialog so
        // the next wait sees only the new one.
        String[][] cases = {{EMAIL, app.getString(R.string.email_already_exist)},
                {"cara.diaz@example.com", app.getString(R.string.restrict_applicant_signup)},
                {"nobody@example.com", app.getString(R.string.user_not_exits)}};
        for (String[] c : cases) {
            submitEmail(c[0]);
            waitFor(() -> alertMessage() != null);
            assertEquals(c[1], alertMessage());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // A refused email keeps the email step on screen.
            assertEquals(View.VISIBLE, signUp.findViewById(R.id.email_address_block).getVisibility());
        }
    }

    @Test
    public void backLeavesDetailsForEmailStepThenForLogin() {
        submitEmail(BEN);
        waitFor(this::detailsShown);
        // The screen's back button returns to the email step and clears the name field, and system
        // back from the email step starts LoginActivity.
        signUp.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.email_address_block).getVisibility());
        assertEquals("", text(R.id.first_name));
        signUp.onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void retryOnTheOfflineBarAddsNoNetworkReceiver() {
        signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        int receivers = networkReceivers();
        // RetryListener is an inner class built on the activity instance; after its click the
        // count of network receivers must be unchanged.
        signUp.new RetryListener().onClick(null);
        assertEquals(receivers, networkReceivers());
    }
}
