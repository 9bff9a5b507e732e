package de.britevex.migraene_app.utilities.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.joda.time.DateTime;

/**
 * Turns this alarm into the Hit6 notification. The intent is never read, so the receiver class
 * alone picks it.
 */
public class Hit6AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "Hit6AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + DateTime.now().toString());
        ReminderManager.getInstance().fireHit6Notification(context);
    }
}
