/*
 * Turns a Midas alarm broadcast into the Midas notification by delegating to the shared
 * ReminderManager instance, logging the time it arrived.
 */
package de.britevex.migraene_app.utilities.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.joda.time.DateTime;

public class MidasAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "MidasAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + DateTime.now().toString());
        // The intent is ignored, so this receiver class alone decides which notification fires.
        ReminderManager.getInstance().fireMidasNotification(context);
    }
}
