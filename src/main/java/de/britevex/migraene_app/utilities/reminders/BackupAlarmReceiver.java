/*
 * Turns a backup alarm broadcast into the backup reminder notification by passing the context to
 * the shared ReminderManager instance; the intent's contents are never read.
 */
package de.britevex.migraene_app.utilities.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.joda.time.DateTime;

public class BackupAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "BackupAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + DateTime.now().toString());
        // Only the notification is fired; unlike the relax receiver, nothing is rescheduled here.
        ReminderManager.getInstance().fireBackupReminderNotification(context);
    }
}
