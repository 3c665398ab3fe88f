/*
 * Handles incoming FCM messages: each payload is logged through the helper, a message with data
 * schedules an FCMJobService job, and a message with a notification part is shown as a system
 * notification. Tapping that notification opens Home, carrying the push data fields as intent
 * extras. On API 26 and above, a notification channel is created before posting, because
 * notifications without a channel are not shown there.
 */
package com.calvemex.betterleasing.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvemex.betterleasing.R;
import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.utility.AttachmentViewHelper;

public class FirebaseMessaging extends FirebaseMessagingService {

    /**
     * Replaced with a new helper on every received message; showNotification does not use it.
     */
    private AttachmentViewHelper logger;

    /**
     * Builds the tap intent, turns the HTML body into styled text, picks a builder for the API
     * level and posts the notification.
     */
    private void showNotification(RemoteMessage.Notification notification, RemoteMessage remoteMessage){
        Intent intent = new Intent(this, Home.class);
        intent.putExtra("isReceivedPushNotification", true);
        intent.putExtra("", remoteMessage.getData().get("id"));
        intent.putExtra("title", remoteMessage.getData().get("title"));
        intent.putExtra("messageModel", remoteMessage.getData().get("messageModel"));
        // If Home is already on the back stack, the activities above it are cleared rather than a
        // second Home being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are overwritten by the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        String message = notification.getBody();
        Spanned sMessage = Html.fromHtml(message);

        String channelId = "my_channel_01";
        CharSequence channelName = getString(R.string.channel_name);
        // Starts at 0 and becomes IMPORTANCE_HIGH on N and above; the channel is created only on O
        // and above, which are all at least N, so the channel always gets IMPORTANCE_HIGH.
        int importance = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }

        NotificationChannel mChannel = null;
        NotificationCompat.Builder notificationCompat;
        // The NotificationChannel class and the builder constructor that takes a channel id exist
        // only from API 26; older devices use the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationCompat = new NotificationCompat.Builder(this, channelId)
                    .setColor(Color.RED);
        } else {
            notificationCompat = new NotificationCompat.Builder(this)
                    .setColor(Color.RED);
        }

        notificationCompat
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(notification.getTitle())
                .setAutoCancel(true)
                .setContentText(sMessage)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(4);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            assert notificationManager != null;
            // Creating a channel whose id already exists does not reset the settings the user
            // changed, so it is safe to call on every message.
            notificationManager.createNotificationChannel(mChannel);
        }

        assert notificationManager != null;
        // The fixed id 0 means each new notification replaces the one shown before it, so only one
        // is visible at a time.
        notificationManager.notify(0, notificationCompat.build());
    }

    /**
     * Schedules a job tagged "my-job-tag" to run FCMJobService, whose onStartJob returns false at
     * once; mustSchedule throws if the dispatcher cannot schedule it.
     */
    private void scheduleJob() {

        // Create the Firebase JobDispatcher
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));

        Job myJob = dispatcher.newJobBuilder()
            // The JobService that runs the job
            .setService(FCMJobService.class)
            // Unique tag of the job
            .setTag("my-job-tag")
            .build();

        // Hand the job to the dispatcher
        dispatcher.mustSchedule(myJob);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){

        logger = new AttachmentViewHelper(getApplicationContext());

        logger.noOp("FirebaseMessaging", getString(R.string.payload) + remoteMessage.getData());

        // The data and notification checks are independent: a message carrying both schedules the
        // job and also shows a notification.
        if (remoteMessage.getData().size() > 0){
            /* Schedule a job when the message carries data */
            scheduleJob();
        }
        // getNotification is non-null only for notification payloads; while the app is in the
        // background the system shows those itself, and this method is not called for them.
        if (remoteMessage.getNotification() != null) {
            logger.noOp("FirebaseMessaging", getString(R.string.payload) + remoteMessage.getData());
            showNotification(remoteMessage.getNotification(), remoteMessage);
        }
    }
}
