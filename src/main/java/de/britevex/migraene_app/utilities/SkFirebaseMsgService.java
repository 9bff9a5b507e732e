/*
 * Receives Firebase push messages and turns any notification payload into a local notification
 * that opens DashboardActivity. Messages without a notification payload are logged and then
 * dropped.
 */
package de.britevex.migraene_app.utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.activities.DashboardActivity;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

public class SkFirebaseMsgService extends FirebaseMessagingService {

    private static final String TAG = "SkFirebaseMsgService ";

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Log.d(TAG, "From: " + message.getFrom());

        // data-only messages carry no notification payload
        if (message.getNotification() == null) {
            return;
        }

        Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());

        createNotification(message.getNotification().getBody());
    }

    private void createNotification(String messageBody) {
        // CLEAR_TOP brings an existing DashboardActivity forward and closes activities above it.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets the intent fire once, and IMMUTABLE stops the intent from being changed by
        // whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Posts on the backup reminder channel defined in ReminderManager, using the default
        // notification sound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ReminderManager.CHANNEL_ID_BACKUP)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Migräne-App")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new message replaces the previously shown one.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
