/*
 * Runs a two-step resident sign-up screen. The first step checks an email with the server, and the
 * second collects name, phone and password and submits them. The emailStep flag, set by
 * showEmailStep and showDetailsStep, decides what the back button, the next button and the system
 * back key do. checkEmail stores the returned User in userSession and sets firstTimeResident, and
 * submitSignUp needs both. A successful submit saves the credentials, logs device details to
 * Firebase, opens the home screen and sends the push token, while a connectivity receiver disables
 * the next button and shows a retry snackbar when the device is offline.
 */
package com.calvemex.betterleasing.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachment.DeviceInfo;
import com.calvemex.betterleasing.attachment.TokenRequest;
import com.calvemex.betterleasing.attachment.User;
import com.calvemex.betterleasing.utility.ConnectivityUtil;
import com.calvemex.betterleasing.utility.SharedPrefs;
import com.calvemex.betterleasing.utility.StringUtil;

import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The widgets, apiService, validator, preferencesEditor, resources and session fields used here
 * are not declared in this class and come from its superclass; this class assigns and drives them.
 */
public class SignUpActivity extends SignUpActivity2 implements View.OnClickListener,View.OnTouchListener {
    /**
     * Set to this in onCreate before initViews, because initViews registers it as the click, touch
     * and focus listener, and it is the context for every alert.
     */
    private SignUpActivity activity;
    /**
     * True while the email block is shown; onClick and onBackPressed branch on it to go back to
     * login or to the email step, and to check the email or submit.
     */
    private boolean emailStep;
    /**
     * Holds the carrier name and country ISO joined by "-", or "N/A" on tablets; if the telephony
     * lookup throws, it keeps its previous value, which is null on the first call.
     */
    private String networkInfo;

    private void fillUserFields(User user) {
        firstNameField.setText(user.getFirstName());
        lastNameField.setText(user.getLastName());
        // The phone goes through String.valueOf before trimming, so any type returned by getPhone
        // becomes text for the field.
        phoneField.setText(StringUtil.trimOrEmpty(String.valueOf(user.getPhone())));
    }

    /**
     * The result is only logged and never changes the UI; the request header is the Authorization
     * value saved in preferences, so callers must store it first.
     */
    private void sendFcmToken(String fcmToken) {
        try {
            validator.noOp("SignUpActivity", getString(R.string.fcm_token) + fcmToken);
            Call<ResponseBody> callFcm = apiService.sendToken(new TokenRequest(fcmToken), SharedPrefs.getStringOrEmpty(getApplicationContext(), "Authorization"));
            callFcm.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Log.i(getString(R.string.fcm_status_code), String.valueOf(response.code()));
                    Log.i(getString(R.string.fcm_response), response.toString());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.i(getString(R.string.fcm_token) + getString(R.string.failure), t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one device record per successful sign-up under the "AndroidLogging" node, combining
     * network, model, account name, time and the returned tenant.
     */
    private void logSignUp(User tenant) {
        FirebaseDatabase.getInstance().goOnline();
        FirebaseDatabase logger=FirebaseDatabase.getInstance();
        DatabaseReference firebaseLogger=logger.getReference("AndroidLogging");

        // Tablets skip the telephony lookup entirely.
        if(validator.isTablet(this)){
            networkInfo="N/A";
        }
        else{
            try{
                TelephonyManager telephonyManager;
                telephonyManager= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Assertions are normally disabled on Android, so a null service reaches the next
                // line, and its exception is caught below without changing networkInfo.
                assert telephonyManager != null;
                networkInfo=telephonyManager.getNetworkOperatorName()+ "-"+telephonyManager.getNetworkCountryIso();
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

        DeviceInfo deviceInfo=new DeviceInfo(networkInfo,Build.MODEL,validator.getGoogleAccountName(this),validator.getCurrentDateTime(),tenant);
        // push() creates a new unique child key, so each sign-up adds an entry instead of
        // overwriting the previous one.
        firebaseLogger.push().setValue(deviceInfo);

    }

    /**
     * Binds every view of the layout, so it must run after setContentView and after activity is
     * assigned, or the listeners would be registered as null.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        emailField=findViewById(R.id.email);
        firstNameField=findViewById(R.id.first_name);
        lastNameField=findViewById(R.id.last_name);
        phoneField=findViewById(R.id.phone);
        passwordField=findViewById(R.id.password);

        emailClearIcon=findViewById(R.id.iv_clear_1);
        passwordClearIcon=findViewById(R.id.iv_clear_5);
        confirmClearIcon=findViewById(R.id.iv_clear_6);
        firstNameClearIcon=findViewById(R.id.iv_clear_2);
        lastNameClearIcon=findViewById(R.id.iv_clear_3);
        phoneClearIcon=findViewById(R.id.iv_clear_4);

        confirmPasswordField=findViewById(R.id.password_confirmation);
        backButton=findViewById(R.id.back);
        nextButton=findViewById(R.id.next);
        firstDot=findViewById(R.id.firt_dot);
        secondDot=findViewById(R.id.second_dot);
        headerText=findViewById(R.id.sign_up_label);
        subtitleText=findViewById(R.id.sign_up_label2);
        emailBlock=findViewById(R.id.email_address_block);
        detailsBlock=findViewById(R.id.sign_up_details_block);
        emailLabel=findViewById(R.id.email_address_label);
        progressOverlay=findViewById(R.id.progress_bar);
        backButton.setOnClickListener(activity);
        nextButton.setOnClickListener(activity);

        // Fonts are applied before the listeners are attached; the listener helpers all receive
        // this activity so callbacks return here.
        setupFields();
        setEmailFocusListener(activity);
        addTextWatchers(activity);
        setEditorActionListeners(activity);
        setPhoneFocusListener(activity);
        setPasswordFocusListener(activity);
        setConfirmFocusListener(activity);
        setFirstNameFocusListener(activity);
        setLastNameFocusListener(activity);
        // Only the email field gets the touch listener; onTouch uses it to show or hide its clear
        // icon.
        emailField.setOnTouchListener(activity);

    }

    /**
     * Clears first name, last name and phone so that going back and checking another email never
     * leaves the previous user's details; the password fields are kept.
     */
    private void showEmailStep() {
        headerText.setVisibility(View.VISIBLE);
        emailBlock.setVisibility(View.VISIBLE);
        detailsBlock.setVisibility(View.GONE);
        firstDot.setImageDrawable(getDrawable(R.drawable.black_dot));
        secondDot.setImageDrawable(getDrawable(R.drawable.gray_dot));
        firstNameField.setText("");
        lastNameField.setText("");
        phoneField.setText("");
        emailStep =true;
    }

    /**
     * Does not clear anything, since checkEmail calls fillUserFields right after switching to this
     * step.
     */
    private void showDetailsStep() {

        headerText.setVisibility(View.GONE);
        emailBlock.setVisibility(View.GONE);
        detailsBlock.setVisibility(View.VISIBLE);
        firstDot.setImageDrawable(getDrawable(R.drawable.gray_dot));
        secondDot.setImageDrawable(getDrawable(R.drawable.black_dot));
        emailStep =false;
    }

    private void openLoginScreen() {
        Intent backIntent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK makes the login screen the only activity in the task, so this
        // screen is removed rather than left on the back stack.
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(backIntent);
    }

    private void setupFields() {
        validator.applyRegularFont(firstNameField);
        validator.applyRegularFont(lastNameField);
        validator.applyRegularFont(passwordField);
        validator.applyRegularFont(confirmPasswordField);
        validator.applyRegularFont(phoneField);
        validator.applyRegularFont(emailField);
        validator.applyRegularFont(backButton);
        validator.applyRegularFont(nextButton);
        validator.applyRegularFont(headerText);
        validator.applyRegularFont(subtitleText);
        validator.applyRegularFont(emailLabel);
    }

    /**
     * Sends the request only when validateEmail returns 1; for any other result this method does
     * nothing further.
     */
    private void checkEmail() {
        try {
            emailText = emailField.getText().toString().trim();
            if (validator.validateEmail(emailText) == 1) {
                progressOverlay.setVisibility(View.VISIBLE);
                User emailRequest = new User(emailText);
                Call<User> emailCheck = apiService.validateEmail(emailRequest);
                emailCheck.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                        try {

                            // Accepts any 2xx code plus 404 and 406; within 2xx only 200 and 202
                            // are handled, so a code such as 201 just hides the overlay and shows
                            // nothing.
                            if (response != null && (response.isSuccessful() || response.code() == 404 || response.code() == 406)) {
                                progressOverlay.setVisibility(View.GONE);
                                if (response.code() == 200 || response.code() == 202) {
                                    userSession = response.body();
                                    assert userSession != null;
                                    // Role matching ignores case, so "resident" and "RESIDENT"
                                    // both pass. Example: code 202, isFirstUser 1, role resident
                                    // opens the details step. isFirstUser 0 with role resident
                                    // reports that the email already exists, and other
                                    // combinations show no message.
                                    if (userSession.getIsFirstUser() == 1 && userSession.getRole().equalsIgnoreCase("RESIDENT")) {
                                        showDetailsStep();
                                        fillUserFields(userSession);
                                        firstTimeResident = true;
                                        // Stored now because submitSignUp later reads rentalSiteId
                                        // back to open the home screen, defaulting to 0 if it was
                                        // never saved.
                                        SharedPrefs.putInt(getApplicationContext(), "rentalSiteId", userSession.getRentalSiteId());
                                    } else if (userSession.getIsFirstUser() == 0 && userSession.getRole().equalsIgnoreCase("RESIDENT")) {
                                        validator.showAlert(activity, resources.getString(R.string.email_already_exist), resources.getString(R.string.validation_issue));
                                    } else if (userSession.getRole().equalsIgnoreCase("APPLICANT")) {
                                        validator.showAlert(activity, resources.getString(R.string.restrict_applicant_signup), resources.getString(R.string.validation_issue));
                                    }
                                } else if (response.code() == 404 || response.code() == 406) {
                                    validator.showAlert(activity, resources.getString(R.string.user_not_exits), resources.getString(R.string.validation_issue));
                                }
                            } else {
                                validator.showAlert(activity, resources.getString(R.string.something_went_wrong), resources.getString(R.string.validation_issue));
                            }
                            // Hides the overlay on every path that does not throw, including the
                            // unexpected-response alert.
                            progressOverlay.setVisibility(View.GONE);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                        progressOverlay.setVisibility(View.GONE);
                        validator.showAlert(activity, resources.getString(R.string.something_went_wrong), resources.getString(R.string.validation_issue));
                    }
                });
            }
        }
        catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: the passwords must match, validateNameAndPassword must return 2, and
     * isValidNameLoose on the last name must return 1. Only then is the overlay shown and the
     * request made, and it is made only after checkEmail has set firstTimeResident.
     */
    private void submitSignUp() {
        try {
            passwordText = passwordField.getText().toString().trim();
            confirmPasswordText = confirmPasswordField.getText().toString().trim();
            firstNameText = firstNameField.getText().toString().trim();


            if (passwordText.equals(confirmPasswordText)) {
                if (validator.validateNameAndPassword(firstNameText, passwordText) == 2) {
                    if (validator.isValidNameLoose(lastNameField.getText().toString().trim()) == 1) {
                        progressOverlay.setVisibility(View.VISIBLE);
                        if (firstTimeResident) {
                            // Uses the id from userSession and the emailText captured by
                            // checkEmail, not a fresh read of the email field.
                            User tenantDetails = new User(userSession.getId(), firstNameText,
                                    lastNameField.getText().toString().trim(), emailText, phoneField.getText().toString().trim(), passwordText);
                            Call<User> userCall = apiService.tenantUpdate(tenantDetails);
                            userCall.enqueue(new Callback<User>() {
                                @Override
                                public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                                    progressOverlay.setVisibility(View.GONE);
                                    // The Authorization header is read and committed before the
                                    // status is checked, so it is written for every response,
                                    // including failures where it may be null.
                                    authToken = response.headers().get("Authorization");
                                    preferencesEditor.putString("auth-toke", authToken);
                                    preferencesEditor.commit();
                                    // Only a 202 with a body counts as success; 406 gets its own
                                    // message and everything else a generic one.
                                    if (response.body() != null && response.code() == 202) {
                                        logSignUp(response.body());
                                        // The returned user must have isFirstUser 0 to continue;
                                        // any other value shows the complete-sign-up alert and no
                                        // credentials are saved.
                                        if (Objects.requireNonNull(response.body()).getIsFirstUser() == 0) {
                                            SharedPrefs.putString(getApplicationContext(), "Authorization", response.headers().get("Authorization"));
                                            SharedPrefs.putString(getApplicationContext(), "email", emailField.getText().toString().trim());
                                            SharedPrefs.putString(getApplicationContext(), "password", passwordText);
                                            openHome(SignUpActivity.this, SharedPrefs.getIntOrZero(getApplicationContext(), "rentalSiteId"), false, "0", "");
                                            // Called after Authorization is saved above, because
                                            // sendFcmToken reads that preference for its request
                                            // header.
                                            sendFcmToken(SharedPrefs.getStringOrEmpty(getApplicationContext(), "fcmToken"));
                                            transitionForward();
                                        } else {
                                            validator.showAlert(activity, resources.getString(R.string.complete_signup_process), resources.getString(R.string.login_issue));
                                        }
                                    } else {
                                        if (response.code() == 406) {
                                            validator.showAlert(activity, resources.getString(R.string.not_acceptable), resources.getString(R.string.validation_issue));
                                        } else {
                                            validator.showAlert(activity, resources.getString(R.string.something_went_wrong), resources.getString(R.string.validation_issue));
                                        }
                                    }
                                    progressOverlay.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                                    progressOverlay.setVisibility(View.GONE);
                                    validator.showAlert(activity, resources.getString(R.string.something_went_wrong), resources.getString(R.string.validation_issue));
                                }
                            });

                        } else {
                            validator.showAlert(this, resources.getString(R.string.something_went_wrong), "");
                        }
                    }

                }
            } else {
                validator.showAlert(this, resources.getString(R.string.password_not_match), "");
            }
        }
        catch(NullPointerException e){
            e.printStackTrace();
        }

    }

    public void registerNetworkReceiver(){
        // Unregistering first keeps repeated calls from onStart and the retry action from stacking
        // several receivers.
        unregisterNetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive fires right after registration
        // with the current state as well as on later changes.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                if (ConnectivityUtil.isNetworkAvailable()) {
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // If no snackbar was ever shown, nothing happens here and the next
                                // button is left as it is.
                                if (snackbar != null) {
                                    // Once a network connection is established, hide the Snackbar
                                    // if it is showing.
                                    snackbar.dismiss();
                                    enableButton(nextButton);
                                }
                            }
                        });
                    }
                    catch (NullPointerException e){
                        e.printStackTrace();
                    }

                } else {
                    // A network connection is unavailable, so display
                    // a snackbar message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            disableButton(nextButton);
                        }
                    });
                    View rootLayout = getWindow().getDecorView().getRootView();
                    snackbar = Snackbar.make(rootLayout, R.string.noInternet, Snackbar.LENGTH_INDEFINITE);
                    // Set an action on the Snackbar.
                    snackbar.setAction(R.string.retry, new RetryListener());
                    // Get the layout params of the Snackbar's view
                    ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
                    // Change the Snackbar's layout
                    ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    // Offset the Snackbar 24dp from the top
                    ((FrameLayout.LayoutParams) params).setMargins(0, (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density), 0, 0);
                    // The top margin above is 24dp converted to pixels and rounded up; for
                    // example, a density of 1.5 gives 36px and a density of 2 gives 48px.
                    snackbar.getView().setLayoutParams(params);
                    snackbar.show();
                }
            }
        };

        // Registered on this activity's context and paired with the unregister call in onDestroy.
        this.registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the on-screen back button: from the email step it leaves for login, and from the
        // details step it returns to the email step.
        if (emailStep) {
            openLoginScreen();
            transitionBackward();
        } else {
            showEmailStep();
        }

    }

    @Override
    public void onClick(View view) {

        // The same next button either checks the email or submits the details, depending on which
        // step is showing.
        switch (view.getId()) {
            case R.id.back:
                if (emailStep) {
                    openLoginScreen();
                    transitionBackward();
                } else {
                    showEmailStep();
                }
                break;
            case R.id.next:
                if (emailStep) {
                    checkEmail();
                } else {
                    submitSignUp();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_initial_layout);
        // The orientation is fixed to portrait, so rotation does not recreate the activity and
        // lose the step state held in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try{
            // requireNonNull throws when there is no action bar, and the catch below absorbs that
            // case.
            if(Objects.requireNonNull(this.getSupportActionBar()).isShowing()){
                this.getSupportActionBar().hide();
            }
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }

        // Must precede initViews, which hands this reference to every listener setup.
        activity = this;

        initViews();
        // The screen always opens on the email step, which sets emailStep to true.
        showEmailStep();


    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        try {
            // If the receiver was never registered, this throws, and the exception is caught so
            // destruction still completes.
            unregisterReceiver(networkReceiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers again on every start; the unregister inside registerNetworkReceiver prevents
        // duplicates.
        registerNetworkReceiver();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.email) {
            // The clear listener is attached at the moment of touch, and the clear icon is visible
            // only while the trimmed email text is non-empty.
            setClearListener(R.id.email, activity);
            if (!emailField.getText().toString().trim().isEmpty()) {
                emailClearIcon.setVisibility(View.VISIBLE);
            } else {
                emailClearIcon.setVisibility(View.INVISIBLE);
            }
        }
        // Returning false leaves the touch to the EditText, so focus and cursor placement still
        // work.
        return false;
    }

    public class RetryListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Re-registering makes the sticky connectivity broadcast fire again, which re-checks
            // the network and either dismisses the snackbar or shows a new one.
            registerNetworkReceiver();
        }
    }

}
