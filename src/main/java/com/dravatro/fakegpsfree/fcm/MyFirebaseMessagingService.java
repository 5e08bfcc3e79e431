/*
 * Turns incoming Firebase messages into a high-importance notification that opens a store page for
 * another app. onMessageReceived reads the optional notification body into a field, then reads the
 * target package from the data payload. Only a non-empty package leads to showNewAppNotification,
 * which reads that field as the notification text. The field must therefore be set before the
 * notification is built.
 */
package com.dravatro.fakegpsfree.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravatro.fakegpsfree.AppLog;
import com.dravatro.fakegpsfree.AppUtils;
import com.dravatro.fakegpsfree.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        AppLog.logInfo("onMessageReceived");

        // A data-only message has no notification part, so messageBody becomes null and the
        // default text is used later.
        messageBody = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;

        if (remoteMessage.getData() != null) {

            String packageName = remoteMessage.getData().get("extra_new_app_package");
            AppLog.logInfo("packageName " + packageName);
            // A missing key gives null, and TextUtils.isEmpty treats it as empty, so a message
            // without a package shows nothing.
            if (!TextUtils.isEmpty(packageName))
                showNewAppNotification(packageName);
        }
    }

    /**
     * Shared between the two methods; it holds the body of the most recent message.
     */
    private String messageBody;

    private void showNewAppNotification(String packageName) {

        String channelId = "new_app_release_notification";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Creates the channel before the builder uses it, so this id must match the one passed to
        // the builder.
        AppUtils.createNotificationChannel(this, channelId, "New App Release Notification", importance);

        // Tapping the notification opens the app's store page
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        // Request code 0 and FLAG_ONE_SHOT let the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_kfn)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(TextUtils.isEmpty(messageBody) ? getString(R.string.get_new_app_from_kfn_studio) : messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id means each new message replaces the previous notification instead of
        // stacking.
        int id = 99;
        notificationManager.notify(id, notificationBuilder.build());
    }
}
