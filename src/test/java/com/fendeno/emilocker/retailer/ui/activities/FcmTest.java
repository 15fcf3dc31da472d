/*
 * Calls MyFirebaseMessagingService directly through Robolectric instead of receiving a real push,
 * then reads the results from Robolectric's shadows: the posted notification, its PendingIntent
 * and the activity the app starts. Login order matters. A message is handled while the dashboard
 * is up, and a token is stored before login so that the dashboard's refresh can send it.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fendeno.emilocker.retailer.AppTest;
import com.fendeno.emilocker.retailer.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import preferences.PrefsHelper;

/** Push messages: the notification, OPEN_NEW_ACTIVITY and a new FCM token. */
public class FcmTest extends AppTest {

    @Test
    public void messagePostsANotificationAndAVisibleScreenOpensTheList() {
        logInToDashboard();
        Bundle data = new Bundle();
        data.putString("title", "EMI due");
        data.putString("body", "Ravi Kumar's EMI is due today");
        data.putString("badge", "1");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only this message has posted a notification, so index 0 is its notification, and its
        // content intent leads to NotificationActivity.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("EMI due", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());

        // Waiting lets the visible dashboard react to the message, which also starts
        // NotificationActivity directly.
        await(() -> true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredAndSentWithTheNextDashboardRefresh() {
        // The token arrives before any login, so it can only reach the server through what was
        // stored.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", PrefsHelper.getString(prefs(), PrefsHelper.KEY_DEVICE_TOKEN));
        assertEquals("fcm-token-1", logInToDashboard().deviceToken);
    }
}
