/*
 * Reacts to survey reminder broadcasts through the shared ReminderManager: a "NO_ACTION" intent
 * dismisses the shown survey notification and reschedules it, while any other intent shows the
 * reminder.
 */
package de.britevex.migraene_app.zdg.utilities.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import org.joda.time.DateTime;

public class ZdgSurveyReminderReceiver extends BroadcastReceiver {
    private static final String TAG = "SurveyReminderReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + intent.getAction());
        // Calling equals on the literal keeps a null action from throwing, so such intents take
        // the else branch.
        if ("NO_ACTION".equals(intent.getAction())) {
            // Postpone the survey reminder by one day
            Log.d(TAG, "onReceive: delay");
            ReminderManager.getInstance().cancelVisibleSurveyNotification(context);
            // The new time is counted from receipt, exactly 24 hours later.
            ReminderManager.getInstance().scheduleZdgSurveyNotificationForDateTime(context, new DateTime().plusDays(1));
        } else {
            ReminderManager.getInstance().fireZdgSurveyReminderNotification(context);
        }

    }
}
