package de.britevex.migraene_app.utilities.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.joda.time.DateTime;

/**
 * Like the relaxation receiver, this one schedules the next alarm after firing, so medication
 * reminders keep recurring.
 */
public class MedicationReminderReceiver extends BroadcastReceiver {

    private static final String TAG = "MedicationReminderRecv";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + DateTime.now().toString());
        ReminderManager.getInstance().fireMedicationNotification(context);
        // Schedule the next medication reminder
        ReminderManager.getInstance().a_scheduleMedicationReminderNotification(context);
    }
}
