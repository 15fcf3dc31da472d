/*
 * Receives Firebase Cloud Messaging pushes and turns each data message into a notification that
 * opens NotificationActivity. After every message, with or without data, it broadcasts
 * "OPEN_NEW_ACTIVITY" to any receivers registered for that action. The activities in this document
 * register such receivers in onStart. showNotification also broadcasts "NEW" when
 * isAppInBackground finds this package in a foreground process. onNewToken stores each refreshed
 * registration token in shared preferences under the device-token key.
 */
package com.fendeno.emilocker.retailer.firebase;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;

import java.util.List;
import java.util.Map;

import preferences.PrefsHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Returns true unless this app's package belongs to a foreground process.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        boolean isInBackground = true;

        // Every process is scanned. One foreground process whose package list holds this package
        // name is enough to set the flag to false, and later matches leave it false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : appProcess.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    //    This method is only generating push notification
    private void showNotification(String title, String messageBody) {
        Intent intent = new Intent(this, NotificationActivity.class);
        // With CLEAR_TOP, if NotificationActivity is already in the task, the activities above it
        // are closed and it is brought forward instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with the same intent makes every notification share one PendingIntent.
        // Newer Android releases require an explicit mutability flag such as FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);

        // This id must match the channel created below, because Oreo and later only show a
        // notification whose channel exists by the time notify runs.
        String channelId = "OnlineEmi";
        // Html.fromHtml parses the title and body as HTML, so markup in the payload renders as
        // styling and entities are decoded.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(Html.fromHtml(title))
                        .setContentText(Html.fromHtml(messageBody))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists makes no new channel, so this can run on
            // every message. On Oreo and later the channel's importance governs, and the builder's
            // PRIORITY_HIGH only applies below Oreo.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());

        // "NEW" is broadcast only when isAppInBackground returns false, that is, when a foreground
        // process lists this package.
        if (!isAppInBackground(getApplicationContext())) {
            Intent intent1 = new Intent("NEW");
            intent1.putExtra("action", "Hi");
            sendBroadcast(intent1);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData holds only the key-value data payload. A message without one gives an empty map
        // and shows no notification here.
        Map<String, String> data = remoteMessage.getData();
        if (!data.isEmpty()) {
            // The notification's title and text come from the "title" and "body" keys of the data
            // payload.
            String title = data.get("title").toString();
            String message = data.get("body").toString();
            String badgeCount = data.get("badge").toString();
            showNotification(title, message);
        }
        // This broadcast carries no extras and is sent for every received message.
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("OPEN_NEW_ACTIVITY");
        sendBroadcast(broadCastIntent);
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each refresh overwrites the stored token, so a later read of KEY_DEVICE_TOKEN returns
        // the latest one.
        SharedPreferences prefs=PrefsHelper.getPrefs(this);
        PrefsHelper.putString(prefs, PrefsHelper.KEY_DEVICE_TOKEN,token);
    }
}
