/*
 * Fires the relaxation notification when its alarm arrives and then asks ReminderManager to
 * schedule the next one, so each delivery sets up the following reminder.
 */
package de.britevex.migraene_app.utilities.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.joda.time.DateTime;

public class RelaxAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "RelaxAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + DateTime.now().toString());
        // The notification fires before the next alarm is scheduled, and the intent itself is
        // never read.
        ReminderManager.getInstance().fireRelaxNotification(context);
        // Schedule the next relaxation reminder
        ReminderManager.getInstance().a_scheduleRelaxNotification(context);
    }
}
