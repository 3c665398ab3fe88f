/*
 * Feeds RemoteMessages straight into the app's FirebaseMessaging service and inspects what lands
 * in the shadow NotificationManager and which services start. A notification part posts a
 * notification whose tap intent opens Home with the data as extras, while a data part starts
 * FCMJobService instead of posting. The last test checks that the app's FirebaseInstanceId service
 * stores a refreshed token and then starts the messaging service.
 */
package com.calvemex.betterleasing;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvemex.betterleasing.activities.Home;
import com.calvemex.betterleasing.fcm.FCMJobService;
import com.calvemex.betterleasing.fcm.FirebaseInstanceId;
import com.calvemex.betterleasing.fcm.FirebaseMessaging;
import com.calvemex.betterleasing.utility.SharedPrefs;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /**
     * Shared payload for the delivery tests; no test changes it.
     */
    private static final Map<String, String> DATA = new HashMap<>();

    static {
        DATA.put("id", "msg-2");
        DATA.put("title", "Parking lot resurfacing");
        DATA.put("messageModel", "MESSAGE");
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void deliver(RemoteMessage message) {
        // A fresh service is created for every delivery, so nothing carries over from an earlier
        // message.
        Robolectric.buildService(FirebaseMessaging.class).create().get().onMessageReceived(message);
    }

    @Test
    public void notificationOpensHomeWithTheMessage() {
        deliver(new RemoteMessage(DATA, "New message", "<p>The north lot is <b>closed</b>.</p>"));
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("New message", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The HTML body is posted as plain text with its tags stripped; trim tolerates whitespace
        // left over from that conversion.
        assertEquals("The north lot is closed.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());
        // The shadow of the PendingIntent gives back the intent it wraps, which is what a tap on
        // the notification would start.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isReceivedPushNotification", false));
        assertEquals("msg-2", open.getStringExtra(""));
        assertEquals("Parking lot resurfacing", open.getStringExtra("title"));
        assertEquals("MESSAGE", open.getStringExtra("messageModel"));
    }

    @Test
    public void dataSchedulesTheJobAndOnlyANotificationPartPosts() {
        deliver(new RemoteMessage(DATA, null, null));
        // A data-only message starts the job service and posts nothing.
        assertEquals(FCMJobService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(posted().isEmpty());

        deliver(new RemoteMessage(null, "Notice", "Body"));
        // With no data part no service starts; the notification part alone posts exactly one
        // notification.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, posted().size());
    }

    @Test
    public void tokenRefreshStoresTheNewToken() throws Exception {
        com.google.firebase.iid.FirebaseInstanceId iid = com.google.firebase.iid.FirebaseInstanceId.getInstance();
        String old = iid.getToken();
        // Deleting the instance ID makes the next getToken return a different token, so a stale
        // stored value would fail assertNotEquals.
        iid.deleteInstanceId();
        Robolectric.buildService(FirebaseInstanceId.class).create().get().onTokenRefresh();
        String stored = SharedPrefs.getStringOrEmpty(app, "fcmToken");
        assertNotEquals(old, stored);
        assertEquals(iid.getToken(), stored);
        assertEquals(FirebaseMessaging.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
