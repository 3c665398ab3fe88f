/*
 * Shows the splash screen, makes sure the four listed permissions are granted, then after a 1.5
 * second pause either logs in with the email and password stored in SharedPrefs or hands over to
 * LoginActivity. onCreate calls checkPermissions, and when a permission is missing, autoLogin runs
 * later from onRequestPermissionsResult, and only if every permission is granted. autoLogin
 * records whether the launch intent carried a push notification id, starts
 * MessageInboxReadReceiptService for it and schedules the delayed login. loginUser stores the auth
 * token and user details, sends the FCM token and opens home with the notification id. A
 * connectivity receiver registered in onStart shows a snackbar pinned to the top while offline and
 * reruns autoLogin once the network returns.
 */
package com.calvemex.betterleasing.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachment.TokenRequest;
import com.calvemex.betterleasing.attachment.User;
import com.calvemex.betterleasing.service.MessageInboxReadReceiptService;
import com.calvemex.betterleasing.utility.ConnectivityUtil;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends SignUpActivity2 {

    /**
     * Set only by autoLogin from the "id" extra; loginUser passes it to openHome when pushReceived
     * is true and sends "0" otherwise.
     */
    private String notificationId;
    Bundle extras;
    /**
     * Assigned in autoLogin before the delayed login is posted, so the Retrofit callbacks in
     * loginUser can hand it to openHome and showAlert; it stays null until autoLogin has run.
     */
    private SplashScreen activity;
    /**
     * All four must be granted before autoLogin runs; checkPermissions asks only for those not yet
     * granted.
     */
    final String[] permissions = new String[] {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView propertyName = findViewById(R.id.tv_app_name);
        TextView poweredBy = findViewById(R.id.tv_sponser);
        ImageView propertyLogo = findViewById(R.id.iv_property_logo);
        logoUrl = SharedPrefs.getStringOrEmpty(getApplicationContext(), "logoUrl");

        // Show the property logo when one is stored, otherwise the app name and sponsor text
        if (logoUrl.isEmpty()) {
            propertyName.setVisibility(View.VISIBLE);
            poweredBy.setVisibility(View.VISIBLE);
            propertyLogo.setVisibility(View.GONE);
        } else {
            propertyName.setVisibility(View.GONE);
            poweredBy.setVisibility(View.GONE);
            propertyLogo.setVisibility(View.VISIBLE);

            Picasso.with(getApplicationContext())
                    .load(logoUrl)
                    .into(propertyLogo);
        }
        // A false result means a permission dialog is open, so autoLogin waits for
        // onRequestPermissionsResult instead of running here.
        if (checkPermissions()) {
            autoLogin();
        }
    }

    /**
     * The request carries the "Authorization" value that loginUser writes just before calling
     * this; both the status code and any failure are only logged and never change the screen flow.
     */
    private void sendFcmToken(String fcmToken) {
        try {
            validator.log("SplashScreen", getString(R.string.fcm_token) + fcmToken);
            TokenRequest tokenRequest = new TokenRequest(fcmToken);
            Call<ResponseBody> call = apiService.sendToken(tokenRequest,
                    SharedPrefs.getStringOrEmpty(getApplicationContext(), "Authorization"));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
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
     * Collects only the ungranted permissions, so if just CAMERA is missing the request array has
     * one entry; returns true only when that list is empty.
     */
    private boolean checkPermissions() {
        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }
        if (!needPermissions.isEmpty()) {
            // Request code 3 must match the case handled in onRequestPermissionsResult, or the
            // result is ignored and autoLogin never runs.
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), 3);
            return false;
        }
        return true;
    }


    /**
     * Can run more than once: from onCreate, from the permission result and from the network
     * receiver after an offline snackbar is dismissed; each run posts its own delayed login.
     */
    private void autoLogin() {
        Intent intent = getIntent();
        // An "id" extra marks a launch from a push notification; the flag is written to
        // "isReceivedPushNotification" in both branches, so it always reflects the current launch.
        if (intent != null && intent.getExtras() != null && intent.hasExtra("id")) {
            try {
                pushReceived = true;
                SharedPrefs.putBoolean(getApplicationContext(), "isReceivedPushNotification", pushReceived);
                extras = getIntent().getExtras();
                notificationId = extras.getString("id");
                messageModel = extras.getString("messageModel");
                String messageText = extras.getString("title");
                validator.log(getString(R.string.payload), notificationId + ":" + messageText);

                // The read receipt service gets the id under the messageId string resource key but
                // the message model under the literal "messageModel" key.
                Intent startService = new Intent(getApplicationContext(), MessageInboxReadReceiptService.class);
                startService.putExtra(getString(R.string.messageId), notificationId);
                startService.putExtra("messageModel", messageModel);
                startService(startService);


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pushReceived = false;
            SharedPrefs.putBoolean(getApplicationContext(), "isReceivedPushNotification", pushReceived);
        }
        progressOverlay = findViewById(R.id.progress_bar);
        activity = this;
        final Handler handler = new Handler();
        // Log in with stored credentials after a short delay, or go to the login screen
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    storedEmail = SharedPrefs.getStringOrEmpty(SplashScreen.this, "email");
                    storedPassword = SharedPrefs.getStringOrEmpty(SplashScreen.this, "password");

                    // If the email or the password is empty, the user goes to LoginActivity with
                    // the push flag forced to false and the splash is finished, so the
                    // notification is not carried over.
                    if (storedEmail != null && !storedEmail.isEmpty() && storedPassword != null && !storedPassword.isEmpty()) {
                        loginUser(storedEmail, storedPassword);
                    } else {
                        Intent startLogin = new Intent(SplashScreen.this, LoginActivity.class);
                        startLogin.putExtra("isReceivedPushNotification", false);
                        startActivity(startLogin);
                        SplashScreen.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // Every requested permission must be granted to go on; a denial closes the splash
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    autoLogin();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart; registerNetworkReceiver first calls unregisterNetworkReceiver and
        // then builds a fresh receiver.
        registerNetworkReceiver();
    }

    public void registerNetworkReceiver() {
        unregisterNetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // Once back online, autoLogin reruns only when a snackbar is still referenced,
                // meaning the screen was offline before; an online broadcast with no snackbar does
                // nothing.
                if (ConnectivityUtil.isNetworkAvailable()) {
                    try {
                        if (snackbar != null) {
                            snackbar.dismiss();
                            snackbar = null;
                            autoLogin();
                        }
                    } catch (NullPointerException e) {
                    }
                } else {
                    // Indefinite, so it stays up until the reconnect branch above dismisses it or
                    // its retry action is pressed.
                    snackbar = Snackbar
                            .make(getWindow().getDecorView().getRootView(),
                                    R.string.noInternet
                                    , Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.retry, new RetryClickListener());
                    View snackbarView = snackbar.getView();
                    ViewGroup.LayoutParams params = snackbarView.getLayoutParams();
                    // Pin the snackbar to the top of the screen
                    if (params instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        ((LinearLayout.LayoutParams) params)
                                .setMargins(0,
                                        (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density), 0, 0);
                    } else {
                        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        ((FrameLayout.LayoutParams) params)
                                .setMargins(0,
                                        (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density), 0, 0);
                    }
                    snackbarView.setLayoutParams(params);
                    snackbar.show();
                }
            }
        };

        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver is not registered, which the catch
            // absorbs.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the login only when validateCredentials returns 2 and validateEmail returns 1; for any
     * other values nothing is sent and the splash stays on screen.
     */
    private void loginUser(String email, String password) {
        try {
            if (validator.validateCredentials(email, password) == 2) {
                if (validator.validateEmail(email) == 1) {
                    Call<User> call = apiService.authLogin(new User(email, password));

                    call.enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            // The Authorization header is saved to both SharedPrefs and
                            // preferencesEditor before the status code is checked, so it is
                            // written for every response, even when the header is absent.
                            authToken = response.headers().get("Authorization");
                            SharedPrefs.putString(getApplicationContext(), "Authorization", authToken);
                            preferencesEditor.putString("auth-toke", authToken);
                            preferencesEditor.commit();

                            if (response.code() == 200) {
                                User user = response.body();
                                // Only a getIsFirstUser value of 0 continues to home; any other
                                // value shows the complete signup alert and leaves the user on the
                                // splash.
                                if (user.getIsFirstUser() == 0) {

                                    SharedPrefs.putString(SplashScreen.this, "email", email);
                                    SharedPrefs.putString(SplashScreen.this, "password", password);
                                    // The first and last names are joined with no separator
                                    // between them.
                                    SharedPrefs.putString(SplashScreen.this, "userName", response.body().getFirstName() + response.body().getLastName());
                                    SharedPrefs.putInt(SplashScreen.this, "tenant_id", response.body().getId());
                                    SharedPrefs.putInt(SplashScreen.this, "rentalSiteId", response.body().getRentalSiteId());

                                    String fcmToken = SharedPrefs.getStringOrEmpty(getApplicationContext(), "fcmToken");
                                    // Sent only after the credentials and site ids are saved and
                                    // the new Authorization value is stored, since sendFcmToken
                                    // reads that value from SharedPrefs.
                                    sendFcmToken(fcmToken);
                                    if (pushReceived) {
                                        openHome(activity, response.body().getRentalSiteId(), pushReceived, notificationId, messageModel);
                                    } else {
                                        openHome(activity, response.body().getRentalSiteId(), pushReceived, "0","");
                                    }
                                    transitionForward();
                                } else {
                                    validator.showAlert(activity, resources.getString(R.string.complete_signup_process)
                                            , resources.getString(R.string.login_issue));
                                }
                            } else {
                                try {
                                    // Any status other than 200 wipes all stored preferences,
                                    // including the saved credentials, so later launches go to
                                    // LoginActivity; the task flags are needed because the start
                                    // comes from the application context.
                                    SharedPrefs.clearPreferences(Objects.requireNonNull(getApplicationContext()));
                                    Intent startLogin = new Intent(getApplicationContext(), LoginActivity.class);
                                    startLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    getApplicationContext().startActivity(startLogin);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            // On a network failure the message is logged and an alert is shown,
                            // while the splash stays open with nothing scheduled to retry.
                            validator.log(getString(R.string.failure), t.getMessage());
                            validator.showAlert(activity, getString(R.string.something_went_wrong), getString(R.string.failure));
                        }
                    });
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry re-registers the connectivity receiver, so onReceive runs again with the current
     * network state and either restarts autoLogin or shows a new snackbar.
     */
    public class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            registerNetworkReceiver();
        }
    }
}
