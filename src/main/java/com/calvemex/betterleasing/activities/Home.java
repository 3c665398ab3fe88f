/*
 * Runs the main screen shown after sign-up, with a bottom bar of three tabs (home, messages,
 * settings) that swap fragments in one container. onCreate reads the launch extras and starts
 * loadApartment, whose network callback stores the apartment in account, tints the bar and opens
 * either the home fragment or, for a push notification, a message detail. The pushReceived field
 * and the shared-preference flags "attached_files", "isReceivedPushNotification" and
 * "app_minimized" carry state between the tab listener, the back button, the discard dialogs and
 * the lifecycle callbacks. A connectivity receiver registered in onStart shows a retry snackbar
 * while the network is down.
 */
package com.calvemex.betterleasing.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachments.pager.MessageTabAdapter;
import com.calvemex.betterleasing.fragments2.AttachmentFragment;
import com.calvemex.betterleasing.fragments.announcements.AnnouncementsFragment;
import com.calvemex.betterleasing.fragments.HomeFragment;
import com.calvemex.betterleasing.inbox.MessageDetailFragment;
import com.calvemex.betterleasing.inbox.MessagesFragment;
import com.calvemex.betterleasing.settings.SettingsFragment;
import com.calvemex.betterleasing.interfaces.RefreshListener;
import com.calvemex.betterleasing.attachment.Apartment;
import com.calvemex.betterleasing.report.DeviceReport;
import com.calvemex.betterleasing.service.MessageInboxReadReceiptService;
import com.calvemex.betterleasing.utility.ConnectivityUtil;
import com.calvemex.betterleasing.utility.ShiftModeDisabler;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields used here but not declared, such as account, pushReceived, menu, fragmentManager,
 * validator and apiService, come from the superclass chain and are shared by all the methods
 * below.
 */
public class Home extends SignUpActivity2 implements RefreshListener {

    /**
     * Handles taps on the bottom bar; each branch either switches tab at once or first asks to
     * discard attached files, with index 0, 1 or 2 picking the home, messages or settings fragment
     * in selectTab.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            try {
                // Any tab tap ends push mode, so later icon tinting and the back button treat the
                // screen as a normal tab view.
                pushReceived = false;
                SharedPrefs.putBoolean(getApplicationContext(), "isReceivedPushNotification", pushReceived);
                Bundle args = new Bundle();
                // The same Bundle with the apartment under "apartment" becomes the new fragment's
                // arguments in selectTab.
                args.putSerializable("apartment", account);


                switch (item.getItemId()) {
                    case R.id.navigation_home:


                        // While "attached_files" is true, switching away goes through a Yes/No
                        // dialog; otherwise the tab changes immediately.
                        if (SharedPrefs.getBoolean(getApplicationContext(), "attached_files")) {
                            String title = "";
                            String message = getResources().getString(R.string.discard_message);
                            confirmDiscardAndSelectTab(Home.this, title, message, item, args, 0);

                        } else
                            selectTab(item, args, 0);
                        break;


                    case R.id.navigation_messages:

                        if (SharedPrefs.getBoolean(getApplicationContext(), "attached_files")) {
                            String title = "";
                            String message = getResources().getString(R.string.discard_message);
                            confirmDiscardAndSelectTab(Home.this, title, message, item, args, 1);

                        } else
                            selectTab(item, args, 1);
                        break;


                    case R.id.navigation_settings:

                        if (SharedPrefs.getBoolean(getApplicationContext(), "attached_files")) {
                            String title = "";
                            String message = getResources().getString(R.string.discard_message);

                            confirmDiscardAndSelectTab(Home.this, title, message, item, args, 2);

                        } else
                            selectTab(item, args, 2);

                        break;

                }
            } catch (Exception e) {
                // An exception from selectTab, for example while account is still unset or holds a
                // colour parseColor rejects, is only printed here.
                e.printStackTrace();

            }
            // Returning true marks the tapped item as selected, also when the final choice is left
            // to the discard dialog.
            return true;

        }
    };

    /**
     * Updates the menu icons based on the apartment's background color.
     *
     * @param menu - Bottom navigation menu
     */
    private void updateMenuIcons(Menu menu) {
        // Gives every item a fresh IconDrawable; selectTab later casts these icons back to
        // IconDrawable when greying out the items that are not chosen.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            IconDrawable icon;
            int interfaceColor;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // In push mode the messages item gets the apartment colour and home is greyed;
                    // otherwise home is coloured and messages greyed.
                    if (pushReceived) {
                        icon = new IconDrawable(this, FontAwesomeIcons.fa_home);
                        tintMenuItem(item, icon.color(0xFF888888).actionBarSize(), 0xFF888888);
                    } else {
                        // Color.parseColor needs a "#RRGGBB" or "#AARRGGBB" string and throws
                        // IllegalArgumentException for anything else.
                        interfaceColor = Color.parseColor(account.getApartmentBackgroundColor());
                        icon = new IconDrawable(this, FontAwesomeIcons.fa_home);
                        tintMenuItem(item, icon.color(interfaceColor).actionBarSize(), interfaceColor);
                    }
                    break;
                case R.id.navigation_messages:
                    if (pushReceived) {
                        interfaceColor = Color.parseColor(account.getApartmentBackgroundColor());
                        icon = new IconDrawable(this, FontAwesomeIcons.fa_comments);
                        tintMenuItem(item, icon.color(interfaceColor).actionBarSize(), interfaceColor);
                    } else {
                        icon = new IconDrawable(this, FontAwesomeIcons.fa_comments);
                        tintMenuItem(item, icon.color(0xFF888888).actionBarSize(), 0xFF888888);
                    }

                    break;
                case R.id.navigation_settings:
                    // The settings item is always drawn in the fixed colour 0xFF888888 here; it is
                    // coloured only when selectTab selects it.
                    icon = new IconDrawable(this, FontAwesomeIcons.fa_cog);
                    tintMenuItem(item, icon.color(0xFF888888).actionBarSize(), 0xFF888888);
                    break;
            }
        }
    }

    /**
     * Kept as a field because loadApartment's callback reads "title" and "message" from it after
     * onCreate has returned.
     */
    private Bundle extras;
    /**
     * Message id passed to the device report, the read-receipt service and the detail fragment.
     */
    private String notificationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /*
          Hide the support action bar.
         */
        try {

            // requireNonNull turns a null from getSupportActionBar() into the NullPointerException caught below, so
            // it is only logged.
            if (Objects.requireNonNull(getSupportActionBar()).isShowing())
                getSupportActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        /*
          Assign navigation listeners.
         */
        bottomNavigationView = findViewById(R.id.navigation);
        // Cached menu used by updateMenuIcons and selectTab to reach all three items.
        menu = bottomNavigationView.getMenu();
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener);
        ShiftModeDisabler.disableShiftMode(bottomNavigationView);

        /*
          Read the launch extras.
         */
        extras = getIntent().getExtras();
        assert extras != null;
        // Bundle.getBoolean returns false when the key is missing, so a launch without this extra
        // starts in normal tab mode.
        pushReceived = extras.getBoolean("isReceivedPushNotification");
        messageModel = extras.getString("messageModel");
        notificationId = extras.getString("");
        validator.log("notificationId", notificationId);
        /*
          Load the apartment configuration.
         */
        rentalSiteId = SharedPrefs.getInt(this, "rentalSiteId");
        authToken = preferences.getString("Authorization", null);
        // Must be set before loadApartment, because the asynchronous callback commits fragments
        // through fragmentManager.
        fragmentManager = getSupportFragmentManager();
        // The call is asynchronous; the main container stays empty until the response arrives.
        loadApartment(rentalSiteId);
        /*
          Resetting this to false during initialization.
         */
        SharedPrefs.putBoolean(getApplicationContext(), "app_minimized", false);
        /*
          Reset this value.
         */
        SharedPrefs.putBoolean(getApplicationContext(), "attached_files", false);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that case is caught and printed.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag on every resume means onUserLeaveHint finishes the activity only if
        // messages, settings or a push detail was opened after the last resume.
        SharedPrefs.putBoolean(getApplicationContext(), "app_minimized", false);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        // Removes every notification this app has posted once the screen is in front.
        manager.cancelAll();

    }

    @Override
    protected void onStart() {
        super.onStart();
        registerNetworkReceiver();
    }

    @Override
    protected void onUserLeaveHint() {
        // Trace: the user opens the settings tab (flag set to true in selectTab) and presses the
        // device home key, so the activity finishes; after only the home tab since the last
        // resume, it stays alive.
        if (SharedPrefs.getBoolean(getApplicationContext(), "app_minimized"))
            finish();
        super.onUserLeaveHint();
    }

    /**
     * Tints MenuItem based on an apartments "interfaceColor". (This method is to be used to tint the MenuItems)
     *
     * @param item      - MenuItem
     * @param icon      - Icon drawable
     * @param iconColor - Icon color
     */
    private void tintMenuItem(MenuItem item, IconDrawable icon, int iconColor) {
        // The whole title gets the colour: a span from 0 to the title length with flags 0.
        SpannableString spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(iconColor), 0, spanString.length(), 0);
        item.setTitle(spanString);
        item.setIcon(icon);
    }

    private String networkInfo;

    /**
     * Sends a device report to firebase.
     */
    private void sendDeviceInfo(String email, String messageId, String title, String message) {
        // Reconnects the realtime database before writing the report under the "Android" node.
        FirebaseDatabase.getInstance().goOnline();
        DatabaseReference database = FirebaseDatabase.getInstance().getReference("Android");
        if (validator.isTelephonyUnavailable(Home.this)) {
            networkInfo = "N/A";
        } else {
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                assert telephonyManager != null;
                String operatorName = telephonyManager.getNetworkOperatorName();
                String operatorCountryCode = telephonyManager.getNetworkCountryIso();
                // An operator name X with country code mx gives "X-mx"; if the telephony lookup
                // throws, networkInfo keeps its earlier value, which is null on a first call.
                networkInfo = operatorName + "-" + operatorCountryCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /*
          Creates the device`s report to send.
         */
        DeviceReport reportModel = new DeviceReport(networkInfo, email, validator.getDeviceId(Home.this), Build.MODEL, validator.getOsVersion(), message, title, messageId);
        // push() creates a child with a generated key, so each call adds a new report instead of
        // overwriting one.
        database.push().setValue(reportModel);

    }


    public void confirmDiscardAndSelectTab(Context context, String title, String message,
                                           MenuItem item, Bundle bundle, int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Yes clears "attached_files" before switching, so the new tab starts with no pending
        // files.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                SharedPrefs.putBoolean(context, "attached_files", false);
                selectTab(item, bundle, action);
            }
        });
        // No leaves the flag set and the current fragment in place.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    public void confirmDiscardAndNavigate(final String navigate, Context context, String title,
                                          String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Yes clears both the attachment and the push flags before acting, so the destination
        // opens in normal mode.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                SharedPrefs.putBoolean(context, "attached_files", false);

                pushReceived = false;
                SharedPrefs.putBoolean(getApplicationContext(), "isReceivedPushNotification", pushReceived);

                // Matching is exact and case-sensitive; a value equal to none of the three labels
                // leaves only the flag resets.
                switch (navigate) {

                    case "HOME":
                        showHomeTab();
                        break;

                    case "MESSAGES":
                        showMessagesTab();
                        break;

                    case "NOTIFICATION":
                        closePushedMessage();
                        break;
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Adds Announcement.
     */
    @Override
    public void showAnnouncements() {
        // Replaces the container without adding to the back stack, so onBackPressed decides what
        // Back does on this screen.
        announcementsFragment = new AnnouncementsFragment();
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_from_right, 0)
                .replace(R.id.main_container, announcementsFragment)
                .commit();
    }


    /**
     * Registers a receiver that shows a snackbar while there is no internet connection.
     */
    public void registerNetworkReceiver() {
        // Runs from onStart and from Retry. Each call unregisters the previous receiver, then
        // builds and registers a new one, so only one stays active.
        try {
            unregisterNetworkReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ConnectivityUtil.isNetworkAvailable()) {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (snackbar != null) {
                                        snackbar.dismiss();
                                    }
                                }
                            });
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // LENGTH_INDEFINITE keeps the bar up until it is dismissed by the online
                        // branch above or replaced by a newer one.
                        snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), R.string.noInternet, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(R.string.retry, new RetryClickListener());
                        View snackbarView = snackbar.getView();
                        ViewGroup.LayoutParams params = snackbarView.getLayoutParams();
                        // The cast needs the snackbar view's layout params to be
                        // FrameLayout.LayoutParams; this branch has no catch around it.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        // Converts 24 dp to pixels, rounding up: density 2.0 gives 48 px, and
                        // density 1.33 gives 31.92, which becomes 32 px.
                        int top = (int) Math.ceil(24 * context.getResources().getDisplayMetrics().density);
                        layoutParams.setMargins(0, top, 0, 0);
                        snackbarView.setLayoutParams(params);
                        snackbar.show();
                    }
                }
            };
            this.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Retry rebuilds and registers the receiver again through the same method used in
            // onStart.
            registerNetworkReceiver();
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // In push mode Back leaves the message detail for the message list, asking first if
            // files are attached.
            if (pushReceived) {

                if (SharedPrefs.getBoolean(getApplicationContext(), "attached_files")) {
                    String title = getResources().getString(R.string.notification);
                    String message1 = getResources().getString(R.string.discard_message);
                    // The first argument is the navigate value, so the dialog's Yes branch acts
                    // only if this resource text equals one of the labels in
                    // confirmDiscardAndNavigate's switch.
                    confirmDiscardAndNavigate(title, this, "", message1);

                } else
                    closePushedMessage();
            } else {
                if (homeFragment != null && homeFragment.isVisible()) {
                    /*
                      Falls back to the default behaviour if there is at most one entry left on the child back stack.
                     */
                    if (homeFragment.getChildFragmentManager().getBackStackEntryCount() <= 1) {
                        super.onBackPressed();
                    } else {
                        // With more than one child entry, Back pops one level inside the home tab,
                        // after the discard prompt if needed.
                        if (SharedPrefs.getBoolean(getApplicationContext(), "attached_files")) {
                            String title = getResources().getString(R.string.home);
                            String message1 = getResources().getString(R.string.discard_message);
                            confirmDiscardAndNavigate(title, this, "", message1);

                        } else
                            showHomeTab();
                    }
                } else if (messagesFragment != null && messagesFragment.isVisible()) {
                    if (messagesFragment.getChildFragmentManager().getBackStackEntryCount() <= 1) {
                        super.onBackPressed();
                    } else {
                        // Same rule for the messages tab: pop one child level, asking first if
                        // files are attached.
                        if (SharedPrefs.getBoolean(getApplicationContext(), "attached_files")) {
                            String title = getResources().getString(R.string.message);
                            String message1 = getResources().getString(R.string.discard_message);
                            confirmDiscardAndNavigate(title, this, "", message1);

                        } else
                            showMessagesTab();
                    }
                } else if (announcementsFragment != null && announcementsFragment.isVisible()) {
                    // With child entries on the announcements screen, Back rebuilds a fresh
                    // announcements fragment instead of popping one entry.
                    if (announcementsFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        announcementsFragment = new AnnouncementsFragment();
                        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_from_right, 0)
                                .replace(R.id.main_container, announcementsFragment)
                                .commit();
                    } else {
                        /*
                          Toggle the bottom navigator view back into the view.
                         */
                        bottomNavigationView.setVisibility(View.VISIBLE);
                        // With no child entries, Back returns to a new home fragment built from
                        // the current account.
                        homeFragment = new HomeFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("apartment", account);
                        homeFragment.setArguments(args);
                        fragmentManager.beginTransaction().replace(R.id.main_container, homeFragment)
                                .commit();
                    }
                } else {
                    // Any other visible screen, such as settings, ends the activity.
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closePushedMessage() {
        /*
          Pop all back stack entries.
         */
        FragmentManager fm = getSupportFragmentManager();
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry of the activity's fragment
        // back stack.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        pushReceived = false;
        // Saving false makes the stored flag agree with pushReceived once the detail has been
        // left.
        SharedPrefs.putBoolean(getApplicationContext(), "isReceivedPushNotification", pushReceived);
        messagesFragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putSerializable("apartment", account);
        messagesFragment.setArguments(args);
        // The message list replaces the detail fragment that loadApartment committed without a
        // back stack entry.
        fragmentManager.beginTransaction().replace(R.id.main_container, messagesFragment).commit();
    }


    /**
     * Shows the Home tab.
     */
    public void showHomeTab() {
        // AttachmentFragment's static views and homeFragment are dereferenced directly. A null in
        // any of them throws here, which is caught only when called from onBackPressed.
        bottomNavigationView.setVisibility(View.VISIBLE);
        AttachmentFragment.messageBlock.setAlpha(1f);
        AttachmentFragment.messageBlock.setEnabled(true);
        AttachmentFragment.logoView.setVisibility(View.VISIBLE);
        AttachmentFragment.divider.setVisibility(View.VISIBLE);
        // popBackStack is queued rather than run at once, so the child fragment changes after this
        // method returns.
        homeFragment.getChildFragmentManager().popBackStack();
    }


    /**
     * Shows the Messages tab.
     */
    public void showMessagesTab() {
        // The same dependency on AttachmentFragment's static views applies, plus messagesFragment.
        bottomNavigationView.setVisibility(View.VISIBLE);
        AttachmentFragment.messageBlock.setAlpha(1f);
        AttachmentFragment.messageBlock.setEnabled(true);
        AttachmentFragment.topBar.setVisibility(View.VISIBLE);
        // Pops one entry of the messages tab's child stack, also queued.
        messagesFragment.getChildFragmentManager().popBackStack();
    }

    /**
     * Loads the apartment configuration for the given rental site.
     *
     * @param rentalSiteID - Rental Site ID.
     */
    private void loadApartment(int rentalSiteID) {
        try {
            // The token is read from SharedPrefs here, not from the authToken field set in
            // onCreate.
            Call<Apartment> call = apiService.getApartmentInfo(rentalSiteID, SharedPrefs.getString(getApplicationContext(), ("Authorization")));
            call.enqueue(new Callback<Apartment>() {
                @Override
                public void onResponse(Call<Apartment> call, Response<Apartment> response) {
                    // Only status 200 counts as success; every other code shows the server's
                    // reason text in a failure alert.
                    if (response.code() == 200) {
                        /*
                          Grabs the user`s account configuration.
                         */
                        account = response.body();

                        if (account != null) {

                            // Uses the accent colour for the status bar; the background colour is
                            // saved as "defaultColor" for other screens.
                            window.setStatusBarColor(Color.parseColor(account.getApartmentAccentColor()));
                            SharedPrefs.putString(getApplicationContext(), "defaultColor", account.getApartmentBackgroundColor());

                            SharedPrefs.putString(getApplicationContext(), "phone", account.getPhone());
                            SharedPrefs.putString(getApplicationContext(), "logoUrl", account.getApartmentLogo());
                        }
                        /*
                          Set the interface color for each menu item.
                         */
                        updateMenuIcons(menu);
                        // Push launches open the message detail; normal launches open the home
                        // fragment.
                        if (pushReceived) {

                            try {
                                SharedPrefs.putBoolean(getApplicationContext(), "isReceivedPushNotification", true);
                                // Setting "app_minimized" here makes the device home key close the
                                // activity while the pushed message is shown.
                                SharedPrefs.putBoolean(getApplicationContext(), "app_minimized", true);

                                // A null messageModel throws NullPointerException here, which the
                                // catch below logs, so the read receipt and detail fragment are
                                // skipped.
                                if (messageModel.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.messages_messageModel))) {
                                    sendDeviceInfo(SharedPrefs.getString(Home.this, "email"), String.valueOf(notificationId), extras.getString("title"), extras.getString("message"));
                                }
                                Intent i = new Intent(getApplicationContext(), MessageInboxReadReceiptService.class);
                                // String.valueOf turns a null id or model into the text "null"
                                // rather than throwing.
                                i.putExtra(getString(R.string.messageId), String.valueOf(notificationId));
                                i.putExtra("messageModel", String.valueOf(messageModel));
                                startService(i);
                                FragmentManager fm = getSupportFragmentManager();
                                // Tagged "Detail" and kept off the back stack, so Back reaches it
                                // through onBackPressed's push branch and closePushedMessage.
                                fm.beginTransaction().replace(R.id.main_container, MessageDetailFragment.newInstance(notificationId, messageModel), "Detail").disallowAddToBackStack().commit();

                                messageTabAdapter = new MessageTabAdapter(fm);
                                // Clears the launching intent's data after the message has been
                                // handled.
                                getIntent().setData(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            homeFragment = new HomeFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("apartment", account);
                            homeFragment.setArguments(args);
                            fragmentManager.beginTransaction().replace(R.id.main_container, homeFragment).commit();

                        }
                    } else {
                        // Runs for any status other than 200, including one with an empty body.
                        validator.showAlert(getApplicationContext(), response.message(), getString(R.string.failure));
                    }

                }

                @Override
                public void onFailure(Call<Apartment> call, Throwable t) {
                    // Network errors and conversion errors both arrive here, and their message is
                    // shown in the failure alert.
                    validator.showAlert(Home.this, t.getMessage(), getString(R.string.failure));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects and displays a specific tab based on a users selection.
     *
     * @param item - Menu Item
     * @param args - Bundle
     * @param i    - Int
     */
    private void selectTab(MenuItem item, Bundle args, int i) {
        // Parsed before anything is changed, so a null account or an invalid colour throws before
        // any item is tinted.
        int interfaceColor = Color.parseColor(account.getApartmentBackgroundColor());
        IconDrawable icon;
        for (int i1 = 0; i1 < menu.size(); i1++) {
            MenuItem menuItem = menu.getItem(i1);
            // Compares by reference, so only the MenuItem instance that was tapped escapes the
            // grey reset.
            if (menu.getItem(i1) != item) {
                // Reuses the existing drawable, which the cast requires to be an IconDrawable as
                // set by updateMenuIcons or an earlier call here.
                icon = (IconDrawable) menuItem.getIcon();
                icon.color(0xFF888888);
                tintMenuItem(menuItem, icon, 0xFF888888);
            }
        }


        // Example: tapping messages while on home greys home and settings, colours the comments
        // icon and shows a new MessagesFragment; a value other than 0 to 2 only greys the other
        // items.
        switch (i) {
            case 0:
                icon = new IconDrawable(this, FontAwesomeIcons.fa_home);
                tintMenuItem(item, icon.color(interfaceColor).actionBarSize(), interfaceColor);
                homeFragment = new HomeFragment();
                homeFragment.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.main_container, homeFragment).commit();
                break;
            case 1:
                // Messages and settings set "app_minimized" so leaving the app from them finishes
                // the activity; the home case leaves the flag as it is.
                SharedPrefs.putBoolean(getApplicationContext(), "app_minimized", true);

                icon = new IconDrawable(this, FontAwesomeIcons.fa_comments);
                tintMenuItem(item, icon.color(interfaceColor).actionBarSize(), interfaceColor);
                messagesFragment = new MessagesFragment();
                messagesFragment.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.main_container, messagesFragment).commit();
                break;
            case 2:

                SharedPrefs.putBoolean(getApplicationContext(), "app_minimized", true);

                icon = new IconDrawable(this, FontAwesomeIcons.fa_cog);
                tintMenuItem(item, icon.color(interfaceColor).actionBarSize(), interfaceColor);
                settingsFragment = new SettingsFragment();
                settingsFragment.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.main_container, settingsFragment).commit();
                break;
        }
    }
}
