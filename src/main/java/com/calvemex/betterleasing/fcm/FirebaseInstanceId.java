/*
 * When the instance token is refreshed, this fetches the current token and hands it to the
 * helper's noOp call. A non-null token is then stored in shared preferences under "fcmToken", and
 * the FirebaseMessaging service is started.
 */
package com.calvemex.betterleasing.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;
import com.calvemex.betterleasing.utility.SharedPrefs;

public class FirebaseInstanceId extends FirebaseInstanceIdService {

    /**
     * Logs under a tag read from a string resource, then starts FirebaseMessaging through an
     * explicit intent.
     */
    private void startMessagingService(String refreshedToken) {
        Log.i(getString(R.string.fcm_token), "Token refreshed");
        Intent messagingIntent = new Intent(this, FirebaseMessaging.class);
        startService(messagingIntent);
    }

    /**
     * Called when the InstanceID token is generated or updated; the new token is stored.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken();

        new AttachmentViewHelper().noOp("FirebaseInstanceId", refreshedToken);

        // getToken can return null before a token exists; in that case nothing is stored and no
        // service is started.
        if (refreshedToken != null) {
            SharedPrefs.putString(getApplicationContext(), "fcmToken", refreshedToken);
            startMessagingService(refreshedToken);
        }
    }
}
