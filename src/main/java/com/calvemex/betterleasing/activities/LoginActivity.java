/*
 * Drives the login screen: the first onResume inflates the layout, wires listeners and starts a
 * background FCM token fetch, and a login click trims both fields and hands them to attemptLogin.
 * attemptLogin posts the credentials through apiService and either stores the account data and
 * opens home or shows an alert. A connectivity receiver, registered in onStart and unregistered in
 * onDestroy, shows a top snackbar while offline and retries the login once the network returns.
 * The activity field is both the first-resume flag and the click listener target. The validator,
 * apiService, views and snackbar come from the superclass chain.
 */
package com.calvemex.betterleasing.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.attachment.TokenRequest;
import com.calvemex.betterleasing.attachment.User;
import com.calvemex.betterleasing.utility.ConnectivityUtil;
import com.calvemex.betterleasing.utility.SharedPrefs;

import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends SignUpActivity2 implements View.OnClickListener, View.OnTouchListener
{
	/* Class variables */
	private LoginActivity activity;
	
	/**
	 * This method attempts to login the user based on validation
	 *
	 * @param userName The user's email address or username
	 * @param password Account password
	 */
	private void attemptLogin(String userName, String password)
	{
		// A request only goes out when validateCredentials returns 2 and validateEmail returns 1;
		// any other result does nothing here and shows no message.
		try
		{
			// If both the email and password are valid initiate a login request
			if (validator.validateCredentials(userName, password) == 2 && validator.validateEmail(userName) == 1)
			{
				// The overlay is shown before the call is queued, and both callbacks hide it again
				// on every path.
				progressOverlay.setVisibility(View.VISIBLE);
				
				// Make login request
				apiService.authLogin(new User(userName,
					password)).enqueue(new Callback<User>()
				{
					@Override
					public void onFailure(Call<User> call, Throwable t)
					{
						// This covers transport or parsing failures; the typed fields are kept so
						// the user can retry.
						progressOverlay.setVisibility(View.GONE);
						validator.showAlert(activity, resources.getString(R.string.something_went_wrong), resources.getString(R.string.login_issue));
					}
					
					@Override
					public void onResponse(Call<User> call, Response<User> response)
					{
						// The header is read and stored before the status code is checked, so a
						// rejected login also overwrites the saved value, with null if the header
						// is absent.
						authToken = response.headers().get("Authorization");
						// sendFcmToken later reads this same "Authorization" key, so it has to be
						// written before that call below.
						SharedPrefs.putString(getApplicationContext(), "Authorization", authToken);
						preferencesEditor.putString("auth-toke", authToken);
						
						preferencesEditor.commit();
						
						progressOverlay.setVisibility(View.GONE); // Hide loading layout
						
						// Check the response status code, if not valid show an error
						if (response.code() == 200)
						{
							assert response.body() != null;
							
							// Only a value of 0 counts as a finished account; any other value
							// shows the complete_signup_process alert instead of logging in.
							if (Objects.requireNonNull(response.body()).getIsFirstUser() == 0)
							{
								
								
								// The token is whatever fetchFcmToken's onPostExecute has stored
								// by now, so a login that finishes before that fetch sends the
								// key's current contents.
								String fcmToken = SharedPrefs.getStringOrEmpty(getApplicationContext(), "fcmToken");
								sendFcmToken(fcmToken);
								SharedPrefs.putString(LoginActivity.this, "email", userName);
								SharedPrefs.putString(LoginActivity.this, "password", password);
								// First and last names are joined with no separator, so "Ana" and
								// "Ruiz" are saved as "AnaRuiz".
								SharedPrefs.putString(LoginActivity.this, "userName", Objects.requireNonNull(response.body()).getFirstName() + Objects.requireNonNull(response.body()).getLastName());
								SharedPrefs.putInt(LoginActivity.this, "tenant_id", Objects.requireNonNull(response.body()).getId());
								SharedPrefs.putInt(LoginActivity.this, "rentalSiteId", Objects.requireNonNull(response.body()).getRentalSiteId());
								
								
								// Open the home screen with the rental site id
								openHome(activity, Objects.requireNonNull(response.body()).getRentalSiteId(), false, "0", "");
								
								
								transitionForward(); // Animation
								
							}
							else
							{
								// Show issue dialog
								validator.showAlert(activity,
									resources.getString(R.string.complete_signup_process),
									resources.getString(R.string.login_issue));
							}
						}
						
						else
						{
							// Show issue dialog
							validator.showAlert(activity,
								resources.getString(R.string.invalid_username_password),
								resources.getString(R.string.login_issue));
							
							// Clear password input field
							passwordField.getText().clear();
						}
					}
				});
			}
		}
		
		catch (NullPointerException e)
		{
			// A null met while building the request is printed and swallowed, leaving the screen
			// as it is.
			e.printStackTrace();
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initViews()
	{
		// Find layout elements in activity
		emailField = findViewById(R.id.email);
		passwordField = findViewById(R.id.password);
		emailClearIcon = findViewById(R.id.iv_clear_1);
		passwordClearIcon = findViewById(R.id.iv_clear_2);
		signUpButton = findViewById(R.id.sign_up);
		titleText = findViewById(R.id.app_name);
		loginButton = findViewById(R.id.login);
		contactSupportButton = findViewById(R.id.contact_suppport);
		// The button starts disabled, and nothing in this class enables it again.
		loginButton.setEnabled(false);
		progressOverlay = findViewById(R.id.progress_bar);
		
		// Set focus on click listeners
		signUpButton.setOnClickListener(activity);
		loginButton.setOnClickListener(activity);
		
		// Set on click listener on back button
		validator.setupContactSupport(this, contactSupportButton);
		
		// Enable validation
		setupValidation();
		
		// Validate new users input
		addTextWatchers(this);
		setEditorActionListeners(this);
		
		// Set focus listeners on email and password
		setEmailFocusListener(this);
		setPasswordFocusListener(this);
		
		// Fetch an FCM token
		fetchFcmToken();
		
		emailField.setOnTouchListener(this);
		passwordField.setOnTouchListener(this);
		
		// Attempt to parse extras to determine if the activity received a push notification
		try
		{
			if (getIntent().getExtras() != null)
			{
				// getBoolean gives false when the extra is missing, so pushReceived is only true
				// when a sender set it.
				pushReceived = getIntent().getExtras().getBoolean("isReceivedPushNotification");
			}
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void openSignUp()
	{
		// Navigate to activity
		Intent intent = new Intent(activity, SignUpActivity.class);
		// Clearing the task finishes this screen, so back from sign-up does not return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		
	}
	
	/**
	 * This method passes the input fields, buttons and title to the validator helper for setup
	 */
	private void setupValidation()
	{
		// Password field
		validator.applyRegularFont(passwordField);
		
		// Email field
		validator.applyRegularFont(emailField);
		
		validator.applyRegularFont(signUpButton);
		
		validator.applyRegularFont(loginButton);
		
		validator.applyRegularFont(titleText);
		
		validator.applyRegularFont(contactSupportButton);
		
	}
	
	/**
	 * This private method asynchronously fetches the FCM token
	 */
	@SuppressLint("StaticFieldLeak")
	private void fetchFcmToken()
	{
		new AsyncTask<Void, Void, String>()
		{
			/**
			 * Fetch the application fcm token
			 *
			 * @param strings Unused
			 * @return Fetched token
			 */
			@Override
			protected String doInBackground(Void... strings)
			{
				// doInBackground runs off the UI thread, so this polling loop does not block the
				// screen; it repeats with no delay until Firebase returns a non-null token.
				String token = null;
				
				// Keep asking for the token until one is available
				while (token == null)
				{
					token = FirebaseInstanceId.getInstance().getToken();
				}
				
				return token;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				// onPostExecute runs on the UI thread and saves under "fcmToken", the key
				// attemptLogin reads.
				SharedPrefs.putString(getApplicationContext(), "fcmToken", result);
				
				validator.log("fcm-token--", SharedPrefs.getStringOrEmpty(getApplicationContext(),"fcmToken"));
			}
		}.execute();
	}
	
	public void registerNetworkReceiver()
	{
		// Unregister a previously registered receiver so only one stays active
		unregisterNetworkReceiver();
		
		// Filter for monitoring network connectivity
		final IntentFilter mNetworkStateIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// Initialize and register BroadcastReceiver
		networkReceiver = new BroadcastReceiver()
		{
			public void onReceive(final Context context, Intent intent)
			{
				// CONNECTIVITY_ACTION is a sticky broadcast, so each registration delivers the
				// current state at once and onReceive runs right after every onStart or retry tap.
				if (ConnectivityUtil.isNetworkAvailable())
				{
					try
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// The snackbar is non-null only after an offline broadcast, so a
								// retry only follows a recovered connection. This path uses the
								// untrimmed field text, unlike onClick.
								if (snackbar != null)
								{
									// Remove Snackbar
									snackbar.dismiss();
									// Clearing the reference stops later online broadcasts from
									// logging in again.
									snackbar = null;
									
									// Attempt an automatic login
									retryLogin(emailField.getText().toString(), passwordField.getText().toString());
								}
							}
						});
					}
					
					catch (NullPointerException e)
					{
						e.printStackTrace();
					}
				}
				
				else
				{
					// Initialize
					snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), R.string.noInternet, Snackbar.LENGTH_INDEFINITE);
					
					// Retry button
					snackbar.setAction(R.string.retry, new RetryListener());
					
					// Adjust layout parameters
					ViewGroup.LayoutParams layoutParms = snackbar.getView().getLayoutParams();
					
					((FrameLayout.LayoutParams) layoutParms).gravity = Gravity.CENTER | Gravity.TOP;
					((FrameLayout.LayoutParams) layoutParms).setMargins(0, (int) Math.ceil(context.getResources().getDisplayMetrics().density * 24), 0, 0);
					// The snackbar is placed top-centre with a 24dp top margin in pixels, rounded
					// up: at density 2.75 that is ceil(66.0) = 66.
					snackbar.getView().setLayoutParams(layoutParms);
					
					// Fire Snackbar
					snackbar.show();
				}
			}
		};
		
		// Register the BroadcastReceiver
		registerReceiver(networkReceiver, mNetworkStateIntentFilter);
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.sign_up:
				
				openSignUp();
				
				transitionForward(); // Animation
				
				break;
			
			case R.id.login:
				
				// The pressed style is applied before the fields are read, whether or not
				// validation passes.
				applyPressedStyle(loginButton);
				
				// Extract email and password from EditText
				emailText = emailField.getText().toString().trim();
				// Both values are trimmed, so a password with leading or trailing spaces is sent
				// without them.
				passwordText = passwordField.getText().toString().trim();
				
				try
				{
					// A failure to hide the keyboard is caught on its own so that the login
					// attempt still runs.
					validator.hideKeyboard(this);
				}
				
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					// Attempt to login the user
					attemptLogin(emailText, passwordText);
				}
				
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			// Registration happens in onStart, and registerNetworkReceiver drops any earlier
			// receiver first, so at most one is active. The catch absorbs the exception thrown
			// when no receiver is registered.
			unregisterReceiver(networkReceiver);
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The layout is set up on the first resume only, so a later one keeps the typed input
		if (activity != null)
		{
			return;
		}
		
		// The layout is set here rather than in onCreate, on the first resume only.
		setContentView(R.layout.login_layout);
		
		// Set portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Attempt to remove the support action bar
		try
		{
			if (getSupportActionBar() != null && getSupportActionBar().isShowing())
			{
				getSupportActionBar().hide();
			}
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// This must come before initViews, which passes activity as the click listener; it also
		// arms the early return above.
		activity=this;
				
		// Instantiate layout elements and set listeners
		initViews();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Monitor network connectivity
		registerNetworkReceiver();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v , MotionEvent event)
	{
		switch (v.getId())
		{
			case R.id.email:

			{
				// Provide an onClickListener for the user inputted email
				setClearListener(R.id.email, this);
			
				// If the email field is not empty display the clear icon
				if (!emailField.getText().toString().trim().isEmpty())
				{
				    // Visibility follows the trimmed text, so a field holding only spaces keeps
				    // the icon hidden.
				    emailClearIcon.setVisibility(View.VISIBLE);
				}
			
				else
				{
				    emailClearIcon.setVisibility(View.INVISIBLE);
				}

				break;
			}	
			
			case R.id.password:
			{
				// Provide an onClickListener for the user inputted password
				setClearListener(R.id.password, this );
				
				// If the password field is not empty display the clear icon
				if (!passwordField.getText().toString().trim().isEmpty())
				{
					passwordClearIcon.setVisibility(View.VISIBLE);
				}
				
				else
				{
					passwordClearIcon.setVisibility(View.INVISIBLE);
				}

				break;
			}	
		}
		
		// Returning false lets the EditText still handle the touch itself, for focus and the
		// cursor.
		return false;
	}
	
	/**
	 * This class provides a click listener such that users can retry when there is no connection
	 */
	public class RetryListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// Register the connectivity receiver again
			registerNetworkReceiver();
		}
	}


	private void sendFcmToken(String fcmToken){
		try{
			validator.log("LoginActivity", getString(R.string.fcm_token) + fcmToken );
			
				
				// Send the user's FCM token to the server
				apiService.sendToken(new TokenRequest(fcmToken), SharedPrefs.getStringOrEmpty(getApplicationContext(),"Authorization")).enqueue(new Callback<ResponseBody>()
				{
					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t)
					{
						Log.i(getString(R.string.fcm_token) + getString(R.string.failure), t.toString()); //Firebase token
					}
					
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
					{
						Log.i(getString(R.string.fcm_status_code), String.valueOf(response.code()));

			
						Log.i(getString(R.string.fcm_response), response.toString());
					}
				});
			
			}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
