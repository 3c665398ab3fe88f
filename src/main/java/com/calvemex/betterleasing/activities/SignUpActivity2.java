/*
 * Holds the setup, fields and form behaviour that the login, sign-up, splash and home screens
 * inherit. onCreate fills the shared helpers (API client, preferences, resources, window), so a
 * subclass must call super.onCreate before it touches them. The form helpers pair each EditText
 * with its clear icon by position. Text watchers keep each icon and the login button's enabled
 * state in step with the text. The keyboard's submit action and retryLogin both act through a
 * button click. openHome stores the chosen rental site and restarts the task at Home.
 */
package com.calvemex.betterleasing.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachment.Apartment;
import com.calvemex.betterleasing.attachment.User;
import com.calvemex.betterleasing.attachments.pager.MessageTabAdapter;
import com.calvemex.betterleasing.interfaces.ApiInterface;
import com.calvemex.betterleasing.utility.ApiClient;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;
import com.calvemex.betterleasing.utility.SharedPrefs;

/**
 * Base of SplashScreen, LoginActivity, SignUpActivity and Home: the state they share and the
 * form helpers of the login and sign-up screens.
 */
public class SignUpActivity2 extends AppCompatActivity {

    /** Home's bottom bar; MessagesFragment shows it again. */
    public static BottomNavigationView bottomNavigationView;

    protected AttachmentViewHelper validator;
    protected ApiInterface apiService;
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor preferencesEditor;
    protected Resources resources;
    protected Window window;
    protected View progressOverlay;
    protected Snackbar snackbar;
    /**
     * Set by subclasses; unregisterNetworkReceiver only acts when this is non-null.
     */
    protected BroadcastReceiver networkReceiver;
    protected boolean pushReceived;
    protected String messageModel; // of the pushed message
    protected String logoUrl, storedEmail, storedPassword, authToken;

    // Home
    protected Apartment account;
    protected Menu menu;
    protected int rentalSiteId;
    protected FragmentManager fragmentManager;
    protected Fragment homeFragment, messagesFragment, announcementsFragment, settingsFragment;
    protected MessageTabAdapter messageTabAdapter;

    // Login and sign-up forms
    protected EditText emailField, passwordField, confirmPasswordField, firstNameField, lastNameField, phoneField;
    protected ImageView emailClearIcon, passwordClearIcon, confirmClearIcon, firstNameClearIcon, lastNameClearIcon, phoneClearIcon;
    protected ImageView firstDot, secondDot;
    protected Button loginButton, signUpButton, contactSupportButton, nextButton, backButton;
    protected TextView titleText, headerText, subtitleText, emailLabel;
    protected View emailBlock, detailsBlock;
    protected String emailText, passwordText, confirmPasswordText, firstNameText;
    protected boolean firstTimeResident; // found by the email step
    protected User userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each subclass must call this before it uses any of these fields, or they are still null;
        // preferencesEditor is taken from preferences, so that line must follow it.
        validator = new AttachmentViewHelper(this);
        apiService = ApiClient.getApiInterface();
        preferences = SharedPrefs.prefs(this);
        preferencesEditor = preferences.edit();
        resources = getResources();
        window = getWindow();
    }

    /** Starts Home for the rental site, with the pushed message's id and model when one was received. */
    public void openHome(Activity activity, int rentalSiteId, boolean pushReceived, String notificationId, String messageModel) {
        // Written to shared preferences under "rentalSiteId" before Home starts, so the value is
        // kept beyond this intent.
        SharedPrefs.putInt(activity, "rentalSiteId", rentalSiteId);
        Intent intent = new Intent(activity, Home.class);
        intent.putExtra("isReceivedPushNotification", pushReceived);
        intent.putExtra("", notificationId); // the key FirebaseMessaging also uses
        intent.putExtra("messageModel", messageModel);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so back
        // from Home leaves the app instead of returning to splash, login or sign-up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /** Unregisters the network receiver registered before, so only one stays active. */
    protected void unregisterNetworkReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not currently
        // registered, for example when this runs a second time; that case is caught and only
        // logged.
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void transitionForward() {
        overridePendingTransition(R.anim.slide_from_right, android.R.anim.fade_out);
    }

    public void transitionBackward() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** Repeats the login with these credentials through the login button. */
    public void retryLogin(String email, String password) {
        // Does nothing on a screen without a login button, or when either value is blank after
        // trimming; for example, a password of only spaces counts as blank.
        if (loginButton == null || email.trim().isEmpty() || password.trim().isEmpty())
            return;
        emailField.setText(email);
        passwordField.setText(password);
        // performClick runs the button's own listener, so a retry goes through the same checks and
        // request as a manual tap.
        loginButton.performClick();
    }

    /**
     * This order is the pairing rule: clearIconOf matches a field to the icon at the same index in
     * its own array, so both arrays must keep the same order.
     */
    private EditText[] formFields() {
        return new EditText[]{emailField, passwordField, confirmPasswordField, firstNameField, lastNameField, phoneField};
    }

    private ImageView clearIconOf(View field) {
        ImageView[] icons = {emailClearIcon, passwordClearIcon, confirmClearIcon, firstNameClearIcon, lastNameClearIcon, phoneClearIcon};
        EditText[] fields = formFields();
        for (int i = 0; i < fields.length; i++) {
            // Null slots (fields the current layout lacks) are skipped, so a null argument never
            // matches and yields no icon.
            if (fields[i] != null && fields[i] == field)
                return icons[i];
        }
        return null;
    }

    private static boolean hasText(EditText field) {
        // Trimmed, so a field holding only spaces counts as empty: its icon hides and it does not
        // help enable the login button.
        return field != null && !field.getText().toString().trim().isEmpty();
    }

    private void showClearIcon(EditText field, boolean show) {
        ImageView icon = clearIconOf(field);
        // INVISIBLE rather than GONE keeps the icon's space, so the field's layout does not shift
        // as text comes and goes.
        if (icon != null)
            icon.setVisibility(show && hasText(field) ? View.VISIBLE : View.INVISIBLE);
    }

    /** Each field shows its clear icon while it holds text; the login button needs both fields. */
    public void addTextWatchers(Activity activity) {
        for (final EditText field : formFields()) {
            // Fields this screen's layout does not have are null and are skipped.
            if (field == null)
                continue;
            // Wires the icon's tap to clear this field; the field is looked up again by id through
            // the given activity.
            setClearListener(field.getId(), activity);
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, including the clear icon emptying the field, so the
                    // icon and button state follow each change.
                    refreshForm(field);
                }
            });
            // Applies the rule once now, so text already present, such as restored text, shows its
            // icon and enables login at once.
            refreshForm(field);
        }
    }

    private void refreshForm(EditText field) {
        showClearIcon(field, true);
        // The login button is enabled only when both email and password hold non-blank text; on
        // screens without a login button only the icon changes.
        if (loginButton != null) {
            if (hasText(emailField) && hasText(passwordField))
                enableButton(loginButton);
            else
                disableButton(loginButton);
        }
    }

    /** The keyboard's action (other than "next") submits the form through its button. */
    public void setEditorActionListeners(Activity activity) {
        TextView.OnEditorActionListener submit = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Login submits with loginButton and the sign-up steps with nextButton.
                Button button = loginButton != null ? loginButton : nextButton;
                // Returning false for IME_ACTION_NEXT lets the system move focus to the next
                // field; a missing or disabled button means no submit; for hardware keys only the
                // ACTION_DOWN event clicks, so one Enter press submits once.
                if (actionId == EditorInfo.IME_ACTION_NEXT || button == null || !button.isEnabled()
                        || (event != null && event.getAction() != KeyEvent.ACTION_DOWN))
                    return false;
                button.performClick();
                return true;
            }
        };
        for (EditText field : formFields()) {
            if (field != null)
                field.setOnEditorActionListener(submit);
        }
    }

    /** Tapping the clear icon of the field with this id empties the field. */
    public void setClearListener(int id, Activity activity) {
        // If no view has this id, field is null, clearIconOf finds no icon and no listener is set.
        final EditText field = activity.findViewById(id);
        ImageView icon = clearIconOf(field);
        if (icon != null) {
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing fires the text watcher, which hides the icon and, for email or
                    // password, disables the login button.
                    field.getText().clear();
                }
            });
        }
    }

    // A field shows its clear icon (when it holds text) only while it has the focus.
    private void setFocusListener(final EditText field) {
        if (field == null)
            return;
        // This replaces any focus listener the field already had, since a view holds only one.
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the icon even if text remains; gaining focus shows it only
                // when the field has text.
                showClearIcon(field, hasFocus);
            }
        });
    }

    /**
     * Each of these applies the focus rule to one field; a field the layout lacks is left alone.
     */
    public void setEmailFocusListener(Activity activity) {
        setFocusListener(emailField);
    }

    public void setPasswordFocusListener(Activity activity) {
        setFocusListener(passwordField);
    }

    public void setConfirmFocusListener(Activity activity) {
        setFocusListener(confirmPasswordField);
    }

    public void setPhoneFocusListener(Activity activity) {
        setFocusListener(phoneField);
    }

    public void setFirstNameFocusListener(Activity activity) {
        setFocusListener(firstNameField);
    }

    public void setLastNameFocusListener(Activity activity) {
        setFocusListener(lastNameField);
    }

    /** Briefly dims the button as the tap's feedback. */
    public void applyPressedStyle(final Button button) {
        // Dims to 70% at once; after 150 ms the alpha is set from the button's state at that
        // moment, so a click that disabled the button ends at 0.5 and otherwise it returns to 1.
        button.setAlpha(0.7f);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setAlpha(button.isEnabled() ? 1f : 0.5f);
            }
        }, 150);
    }

    public void enableButton(Button button) {
        // Both delegate to AttachmentViewHelper, so every screen shares one definition of the
        // enabled and disabled styles.
        AttachmentViewHelper.enableButton(button);
    }

    public void disableButton(Button button) {
        AttachmentViewHelper.disableButton(button);
    }
}
