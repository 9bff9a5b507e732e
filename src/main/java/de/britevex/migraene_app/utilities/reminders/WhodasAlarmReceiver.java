/*
 * Receives the WHODAS alarm broadcast that ReminderManager schedules and posts the WHODAS reminder
 * notification through the shared ReminderManager instance.
 */
package de.britevex.migraene_app.utilities.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.joda.time.DateTime;

public class WhodasAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "WhodasAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + DateTime.now().toString());
        ReminderManager.getInstance().fireWhodasNotification(context);
    }


}
