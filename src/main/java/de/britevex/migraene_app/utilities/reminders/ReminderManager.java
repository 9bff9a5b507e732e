/*
 * Schedules, cancels and posts the app's reminder notifications through one shared instance. Each
 * reminder type maps to one broadcast PendingIntent, built from a receiver class, an action and a
 * request id. An alarm is set with that PendingIntent at a date read from SkConfig, and a type
 * counts as active while that PendingIntent still exists. When the alarm fires, a receiver such as
 * WhodasAlarmReceiver calls the matching fire method, which builds a notification on the type's
 * channel and posts it under a fixed id. On Android 8 and later the channels must exist before
 * posting. resetNotifications and rescheduleAllNotifications bring the alarms in line with the
 * current settings.
 */
package de.britevex.migraene_app.utilities.reminders;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.activities.DashboardActivity;
import de.britevex.migraene_app.activities.Hit6Activity;
import de.britevex.migraene_app.activities.MidasActivity;
import de.britevex.migraene_app.activities.PgicActivity;
import de.britevex.migraene_app.activities.RelaxationActivity;
import de.britevex.migraene_app.activities.WhodasActivity;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.zdg.activities.ZdgQuestionnaireActivity;
import de.britevex.migraene_app.zdg.utilities.reminder.ZdgSurveyReminderReceiver;

import java.lang.reflect.Method;

import org.joda.time.DateTime;

public class ReminderManager {

    /**
     * One constant per reminder kind. getPendingIntent maps each constant to its receiver, action
     * and request id, so a new constant needs a case there as well.
     */
    public enum ReminderType {
        RELAX,
        MIDAS,
        BACKUP,
        ZDG_SURVEY,
        MEDICATION,
        HIT6,
        PGIC,
        WHODAS
    }

    /**
     * Created lazily by getInstance on first use, then shared by every caller, including the
     * receivers and the reset and reschedule methods.
     */
    private static ReminderManager instance;
    private static final String TAG = "ReminderManager";

    // request ids for the pi
    private static final int REQUEST_ID_RELAX = 4711;
    /**
     * Together with the action, each request id picks out one PendingIntent. Changing a value
     * means alarms already set under the old value are no longer found by hasNotificationEnabled
     * or cancelNotification.
     */
    private static final int REQUEST_ID_MIDAS= 4712;
    private static final int REQUEST_ID_BACKUP= 4713;
    private static final int REQUEST_ID_SURVEY= 4714;
    private static final int REQUEST_ID_MEDICATION= 4715;
    private static final int REQUEST_ID_Hit6= 4716;
    private final static int REQUEST_ID_PGIC = 4717;
    private final static int REQUEST_ID_WHODAS = 4718;

    // notfication ids as well
    public final static int NOTIFICATION_ID_RELAX = 1;
    /**
     * These ids go to NotificationManager.notify, so firing a type again replaces its visible
     * notification instead of adding a second one.
     */
    public final static int NOTIFICATION_ID_MIDAS = 2;
    public final static int NOTIFICATION_ID_BACKUP = 3;
    public final static int NOTIFICATION_ID_SURVEY = 4;
    public final static int NOTIFICATION_ID_MEDICATION = 5;
    public final static int NOTIFICATION_ID_HIT6 = 6;
    public final static int NOTIFICATION_ID_PGIC = 7;
    public final static int NOTIFICATION_ID_WHODAS = 8;

    /**
     * Each type posts on its own channel, so Android 8 and later let the user mute reminder types
     * separately in system settings. createNotificationChannels registers every one of these ids.
     */
    private static final String CHANNEL_ID_ZDG_SURVEY = "de.migraine.reminders.survey";
    private static final String CHANNEL_ID_MEDICATION = "de.migraine.reminders.medication";
    private static final String CHANNEL_ID_MIDAS = "de.migraine.reminders.midas";
    private static final String CHANNEL_ID_HIT6 = "de.migraine.reminders.hit6";
    private static final String CHANNEL_ID_PGIC = "de.migraine.reminders.pgic";
    private static final String CHANNEL_ID_WHODAS = "de.migraine.reminders.whodas";
    private static final String CHANNEL_ID_RELAX = "de.migraine.reminders.relax";
    public static final String CHANNEL_ID_BACKUP = "de.migraine.reminder.backup";

    /**
     * Protected so that callers go through getInstance; only this package and subclasses can
     * construct another instance.
     */
    protected ReminderManager() {
    }

    /**
     * Not synchronized: the instance is created on the first call and the same object is returned
     * afterwards.
     */
    public static ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    /**
     * Removes only the posted survey notification from the shade. The survey alarm and its
     * PendingIntent stay registered, so the next scheduled reminder still fires.
     */
    public void cancelVisibleSurveyNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID_SURVEY);
    }

    /**
     * Cancels the alarm and the PendingIntent for all eight reminder types. Notifications already
     * on screen are not removed, because no NotificationManager.cancel call is made here.
     */
    public void cancelAllNotifications(Context context) {
        cancelNotification(context, ReminderType.RELAX);
        cancelNotification(context, ReminderType.MIDAS);
        cancelNotification(context, ReminderType.HIT6);
        cancelNotification(context, ReminderType.PGIC);
        cancelNotification(context, ReminderType.WHODAS);
        cancelNotification(context, ReminderType.BACKUP);
        cancelNotification(context, ReminderType.MEDICATION);
        cancelNotification(context, ReminderType.ZDG_SURVEY);
    }

    /**
     * Finds the scheduling methods by name through reflection instead of calling them directly. A
     * public method is picked up only if its name starts with "a_schedule" and ends with
     * "Notification", so renaming one drops it from this pass, and a new method following the
     * pattern is added automatically.
     */
    public void rescheduleAllNotifications(Context context) {
        Log.i(Utils.TAG, "[ReminderManager] rescheduleAllNotifications: ");
        try {
            // getMethods returns methods in no guaranteed order, so the scheduling methods must
            // not depend on each other. The try surrounds the whole loop, so an exception from one
            // call skips every method not yet invoked.
            for (Method m : ReminderManager.class.getMethods()) {
                if (m.getName().startsWith("a_schedule") && m.getName().endsWith("Notification")) {
                    Log.i(Utils.TAG, "[ReminderManager] rescheduleAllNotifications: " +m.getName());
                    // Each matching method is invoked with the Context as its only argument, so
                    // every method matching the name pattern must take exactly one Context
                    // parameter.
                    m.invoke(this, context);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "rescheduleAllNotifications: " + ex.getMessage());
        }
    }

    /**
     * Reconciles each reminder type's alarm state with its setting: a type with a registered
     * PendingIntent but a disabled setting is cancelled, and a type without one but an enabled
     * setting is scheduled. A type that is both registered and enabled is left untouched, so its
     * existing alarm time is kept rather than recomputed.
     */
    public void resetNotifications(Context context) {
        Log.d(TAG, "resetNotifications: ");
        // Every active flag and every setting is read before any change is made, so cancelling or
        // scheduling one type cannot alter what is read for another.
        boolean isRelaxActive = ReminderManager.getInstance().hasNotificationEnabled(context, ReminderType.RELAX);
        // The relax and medication reminders use an integer mode rather than a boolean; here any
        // value above 0 counts as on.
        boolean relaxReminderModeOn = SkConfig.getInstance().getRelaxReminderMode() > 0;
        boolean isMidasActive = ReminderManager.getInstance().hasNotificationEnabled(context, ReminderType.MIDAS);
        boolean midasReminderOn = SkConfig.getInstance().getMidasReminder();
        boolean isHitActive = ReminderManager.getInstance().hasNotificationEnabled(context, ReminderType.HIT6);
        boolean hitReminderOn = SkConfig.getInstance().getHit6Reminder();
        boolean isPgicActive = ReminderManager.getInstance().hasNotificationEnabled(context, ReminderType.PGIC);
        boolean pgicReminderOn = SkConfig.getInstance().getPgicReminder();
        boolean isWhodasActive = ReminderManager.getInstance().hasNotificationEnabled(context, ReminderType.WHODAS);
        boolean whodasReminderOn = SkConfig.getInstance().getWhodasReminder();
        boolean isBackupReminderActive = ReminderManager.getInstance().hasNotificationEnabled(context, ReminderType.BACKUP);
        boolean isBackupReminderOn = SkConfig.getInstance().isBackupReminderEnabled();
        boolean isSurveyReminderActive = ReminderManager.getInstance().hasNotificationEnabled(context, ReminderType.ZDG_SURVEY);
        boolean isSurveyReminderOn = SkConfig.getInstance().isZdgEnabled();
        boolean isMedicationActive = ReminderManager.getInstance().hasNotificationEnabled(context, ReminderType.MEDICATION);
        boolean medicationReminderModeOn = SkConfig.getInstance().getMedicationReminderMode() > 0;

        // Example: relax mode set to 0 while a relax PendingIntent exists gives isRelaxActive true
        // and relaxReminderModeOn false, so only this branch runs and the alarm is cancelled.
        if (isRelaxActive && !relaxReminderModeOn) {
            Log.d(TAG, "1: isRelaxActive && !relaxReminderModeOn");
            cancelNotification(context, ReminderType.RELAX);
        }
        // Runs only when the setting is on and no relax PendingIntent exists yet. The two relax
        // branches therefore never both run in one pass.
        if (!isRelaxActive && relaxReminderModeOn) {
            Log.d(TAG, "2: !isRelaxActive && relaxReminderModeOn");
            a_scheduleRelaxNotification(context);
        }

        if (isMidasActive && !midasReminderOn) {
            Log.d(TAG, "3: isMidasActive && !midasReminderOn");
            cancelNotification(context, ReminderType.MIDAS);
        }
        if (!isMidasActive && midasReminderOn) {
            Log.d(TAG, "4: !isMidasActive && midasReminderOn");
            a_scheduleMidasNotification(context);
        }

        if (isHitActive && !hitReminderOn) {
            Log.d(TAG, "5: isHitActive && !hitReminderOn");
            cancelNotification(context, ReminderType.HIT6);
        }
        if (!isHitActive && hitReminderOn) {
            Log.d(TAG, "6: !isHit6Active && hit6ReminderOn");
            a_scheduleHit6Notification(context);
        }

        if (isPgicActive && !pgicReminderOn) {
            Log.d(TAG, "7: isPgicActive && !pgicReminderOn");
            cancelNotification(context, ReminderType.PGIC);
        }
        if (!isPgicActive && pgicReminderOn) {
            Log.d(TAG, "8: !isPgicActive && pgicReminderOn");
            a_schedulePgicNotification(context);
        }

        if (isWhodasActive && !whodasReminderOn) {
            Log.d(TAG, "7: isWhodasActive && !whodasReminderOn");
            cancelNotification(context, ReminderType.WHODAS);
        }
        if (!isWhodasActive && whodasReminderOn) {
            Log.d(TAG, "8: !isWhodasActive && whodasReminderOn");
            a_scheduleWhodasNotification(context);
        }

        if (isBackupReminderActive && !isBackupReminderOn) {
            Log.d(TAG, "7: isBackupReminderActive && !isBackupReminderOn");
            cancelNotification(context, ReminderType.BACKUP);
        }
        if (!isBackupReminderActive && isBackupReminderOn) {
            Log.d(TAG, "8: !isBackupReminderActive && isBackupReminderOn");
            a_scheduleBackupReminderNotification(context);
        }

        if (isSurveyReminderActive && !isSurveyReminderOn) {
            Log.d(TAG, "9: isSurveyReminderActive && !isSurveyReminderOn");
            cancelNotification(context, ReminderType.ZDG_SURVEY);
        }
        if (!isSurveyReminderActive && isSurveyReminderOn) {
            Log.d(TAG, "10: !isSurveyReminderActive && isSurveyReminderOn");
            a_scheduleZdgSurveyNotification(context);
        }

        if (isMedicationActive && !medicationReminderModeOn) {
            Log.d(TAG, "11: isMedicationActive && !medicationReminderModeOn");
            cancelNotification(context, ReminderType.MEDICATION);
        }
        if (!isMedicationActive && medicationReminderModeOn) {
            Log.d(TAG, "12: !isMedicationActive && medicationReminderModeOn");
            a_scheduleMedicationReminderNotification(context);
        }

        Log.d(TAG, "resetNotifications - finished");
    }

    /**
     * Cancels the scheduled alarm, not a posted notification. If the type was never scheduled,
     * FLAG_NO_CREATE yields null and the method does nothing.
     */
    public void cancelNotification(Context context, ReminderType reminderType) {
        Log.d(TAG, "####### cancelNotification " + reminderType + " ######");
        PendingIntent pi = getPendingIntent(context, reminderType, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            Log.d(TAG, "cancelNotification: " + pi);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi); //just to be sure
            // Cancelling the PendingIntent itself removes it from the system, so
            // hasNotificationEnabled reports false for this type afterwards and resetNotifications
            // will schedule it again if the setting is on.
            pi.cancel();
        }
    }

    /**
     * Every current enum constant has a case. The trailing null is reached only by a constant
     * without a case, and then hasNotificationEnabled would report false and scheduling would
     * receive no PendingIntent.
     */
    private PendingIntent getPendingIntent(Context context, ReminderType reminderType, int flags) {
        switch (reminderType) {
            case RELAX:
                return getPendingIntent(context, RelaxAlarmReceiver.class, "de.britevex.relax", REQUEST_ID_RELAX, flags);
            case MIDAS:
                return getPendingIntent(context, MidasAlarmReceiver.class, "de.britevex.midas", REQUEST_ID_MIDAS, flags);
            case HIT6:
                return getPendingIntent(context, Hit6AlarmReceiver.class, "de.britevex.hit6", REQUEST_ID_Hit6, flags);
            case PGIC:
                return getPendingIntent(context, PgicAlarmReceiver.class, "de.britevex.pgic", REQUEST_ID_PGIC, flags);
            case WHODAS:
                return getPendingIntent(context, WhodasAlarmReceiver.class, "de.britevex.whodas", REQUEST_ID_WHODAS, flags);
            case BACKUP:
                return getPendingIntent(context, BackupAlarmReceiver.class, "de.britevex.backup", REQUEST_ID_BACKUP, flags);
            case ZDG_SURVEY:
                return getPendingIntent(context, ZdgSurveyReminderReceiver.class, "de.britevex.survey", REQUEST_ID_SURVEY, flags);
            case MEDICATION:
                return getPendingIntent(context, MedicationReminderReceiver.class, "de.britevex.medication", REQUEST_ID_MEDICATION, flags);
        }
        return null;
    }

    /**
     * Builds an explicit broadcast Intent for the receiver class. The same class, action and
     * request id always yield the same PendingIntent, which is how scheduling, lookup and
     * cancelling all find one another.
     */
    private PendingIntent getPendingIntent(Context context, Class alarmReceiverClass, String action, int requestId, int flag) {
        Intent myIntent = new Intent(context, alarmReceiverClass);
        // a distinct action keeps the pending intents of the reminder types apart
        myIntent.setAction(action);
        // FLAG_IMMUTABLE is added to whatever flag the caller passes, because Android 12 and later
        // require every PendingIntent to state its mutability. FLAG_NO_CREATE is kept, so lookups
        // still return null when nothing exists.
        return PendingIntent.getBroadcast(context, requestId, myIntent, flag | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A reminder counts as enabled when a PendingIntent for its type is registered, not when its
     * setting is on. resetNotifications relies on exactly this difference between the two.
     */
    public boolean hasNotificationEnabled(Context context, ReminderType reminderType) {
        PendingIntent pi = getPendingIntent(context, reminderType, PendingIntent.FLAG_NO_CREATE);
        Log.d(TAG, "hasNotificationEnabled: " + pi);
        return pi != null;
    }

    /**
     * A millis value above 0 sets a repeating alarm with that interval in milliseconds; 0 or less
     * sets a single alarm. Every caller in this class passes 0, so each reminder fires once and is
     * scheduled again by one of the a_schedule methods.
     */
    private void scheduleNotification(Context context, DateTime dateTime, ReminderType reminderType, long millis) {
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for the type, and AlarmManager
        // replaces an alarm set with an equal PendingIntent. Scheduling the same type twice
        // therefore leaves one alarm, at the later date.
        PendingIntent pendingIntent = getPendingIntent(context, reminderType, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Log.d(TAG, "setting up notification for " + dateTime + " (" + DateTime.now() + ")");
        if (millis > 0)
        {
            // RTC_WAKEUP counts in wall-clock milliseconds since the epoch, matching
            // DateTime.getMillis, and wakes the device when the alarm is due.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateTime.getMillis(), millis, pendingIntent);
            Log.d(TAG, "scheduleNotification with repetition - finished: " + reminderType);
        }
        else
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime.getMillis(), pendingIntent);
            Log.d(TAG, "scheduleNotification - finished: " + reminderType);
        }
    }


    /**
     * A relax mode of 0 means off and cancels the alarm; any other mode schedules a single alarm
     * at the next relax date that SkConfig computes.
     */
    public void a_scheduleRelaxNotification(Context context) {
        if (SkConfig.getInstance().getRelaxReminderMode() == 0) {
            cancelNotification(context, ReminderType.RELAX);
        } else {
            DateTime nextReminderDate = SkConfig.getInstance().getNextRelaxReminderDate();
            scheduleNotification(context, nextReminderDate, ReminderType.RELAX, 0);
        }
    }

    /**
     * The setting is checked again here, and not only in resetNotifications, because
     * rescheduleAllNotifications calls this method without checking it first.
     */
    public void a_scheduleHit6Notification(Context context) {
        if (!SkConfig.getInstance().getHit6Reminder()) {
            cancelNotification(context, ReminderType.HIT6);
        }
        else {
            scheduleNotification(context, SkConfig.getInstance().getNextHit6Date(), ReminderType.HIT6, 0);
        }
    }

    /**
     * The date is read once into a local variable so that the logged value and the scheduled value
     * are the same.
     */
    public void a_schedulePgicNotification(Context context) {
        if (!SkConfig.getInstance().getPgicReminder()) {
            cancelNotification(context, ReminderType.PGIC);
        }
        else {
            DateTime nextReminderDate = SkConfig.getInstance().getNextPgicDate();
            Log.d(TAG, "schedulePgicNotification: " + nextReminderDate);
            scheduleNotification(context, nextReminderDate, ReminderType.PGIC, 0);
        }
    }

    /**
     * Same pattern as the other questionnaire reminders: a disabled setting cancels the alarm, and
     * an enabled one sets a single alarm at SkConfig's next WHODAS date.
     */
    public void a_scheduleWhodasNotification(Context context) {
        if (!SkConfig.getInstance().getWhodasReminder()) {
            cancelNotification(context, ReminderType.WHODAS);
        }
        else {
            scheduleNotification(context, SkConfig.getInstance().getNextWhodasDate(), ReminderType.WHODAS, 0);
        }
    }

    /**
     * Uses SkConfig's next MIDAS date as the alarm time; the alarm is set once and not repeated.
     */
    public void a_scheduleMidasNotification(Context context) {
        if (!SkConfig.getInstance().getMidasReminder()) {
            cancelNotification(context, ReminderType.MIDAS);
        }
        else {
            scheduleNotification(context, SkConfig.getInstance().getNextMidasDate(), ReminderType.MIDAS, 0);
        }
    }

    /**
     * Cancels the backup alarm when backup reminders are disabled; otherwise sets one alarm at the
     * next backup reminder date.
     */
    public void a_scheduleBackupReminderNotification(Context context) {
        if (!SkConfig.getInstance().isBackupReminderEnabled()) {
            cancelNotification(context, ReminderType.BACKUP);
        } else {
            scheduleNotification(context, SkConfig.getInstance().getNextBackupReminderDate(), ReminderType.BACKUP, 0);
        }
    }

    /**
     * A medication mode of 0 cancels the alarm; any other mode schedules a single alarm at the
     * next medication time that SkConfig calculates.
     */
    public void a_scheduleMedicationReminderNotification(Context context) {
        if (SkConfig.getInstance().getMedicationReminderMode() == 0) {
            cancelNotification(context, ReminderType.MEDICATION);
        } else {
            scheduleNotification(context, SkConfig.getInstance().getNextCalculatedMedicationReminderDate(), ReminderType.MEDICATION, 0);
        }
    }

    /**
     * Sets the survey alarm for a date given by the caller. It skips the isZdgEnabled check, and
     * its name lacks the a_schedule prefix, so rescheduleAllNotifications does not invoke it.
     */
    public void scheduleZdgSurveyNotificationForDateTime(Context context, DateTime dateTime) {
        scheduleNotification(context, dateTime, ReminderType.ZDG_SURVEY, 0);
    }

    /**
     * When the survey is enabled, the alarm goes to SkConfig's next survey date through
     * scheduleZdgSurveyNotificationForDateTime.
     */
    public void a_scheduleZdgSurveyNotification(Context context) {
        if (!SkConfig.getInstance().isZdgEnabled()) {
            cancelNotification(context, ReminderType.ZDG_SURVEY);
        } else {
            scheduleZdgSurveyNotificationForDateTime(context, SkConfig.getInstance().getNextZdgSurveyDate());
        }
    }

    /**
     * Unlike the other fire methods, this posts a notification with two action buttons. It is
     * public while the others are protected, so it can be called from outside this package.
     */
    public void fireZdgSurveyReminderNotification(Context context) {
        Notification notification = createButtonNotification(context, CHANNEL_ID_ZDG_SURVEY, R.string.zdg_questionnaire_reminder_title, R.string.zdg_questionnaire_reminder_text, R.drawable.ic_clock, ZdgQuestionnaireActivity.class);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_SURVEY, notification);
    }

    /**
     * Tapping the backup reminder opens DashboardActivity. The notification replaces any earlier
     * one with the backup id.
     */
    protected void fireBackupReminderNotification(Context context) {
        Notification notification = createNotification(context, CHANNEL_ID_BACKUP, R.string.backup_notification_title, R.string.backup_notification_body, R.drawable.ic_clock, DashboardActivity.class);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_BACKUP, notification);
    }

    /**
     * Posts the relax reminder on its own channel with the relaxation icon. Tapping it opens
     * RelaxationActivity.
     */
    protected void fireRelaxNotification(Context context) {
        Notification notification = createNotification(context, CHANNEL_ID_RELAX, R.string.relaxation_notification_title, R.string.relaxation_notification_body, R.drawable.ic_relaxation, RelaxationActivity.class);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_RELAX, notification);
    }

    /**
     * Opens MidasActivity when tapped, so the user lands directly in that questionnaire.
     */
    protected void fireMidasNotification(Context context) {
        Notification notification = createNotification(context, CHANNEL_ID_MIDAS, R.string.midas_notification_title, R.string.midas_notification_alert, R.drawable.ic_calendar, MidasActivity.class);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_MIDAS, notification);
    }

    /**
     * Posts under NOTIFICATION_ID_HIT6, so a later HIT-6 reminder replaces an unanswered earlier
     * one.
     */
    protected void fireHit6Notification(Context context) {
        Notification notification = createNotification(context, CHANNEL_ID_HIT6, R.string.hit6_notification_title, R.string.hit6_notification_alert, R.drawable.ic_calendar, Hit6Activity.class);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_HIT6, notification);
    }

    /**
     * Same as the other questionnaire reminders, but with the PGIC channel, texts and activity.
     */
    protected void firePgicNotification(Context context) {
        Notification notification = createNotification(context, CHANNEL_ID_PGIC, R.string.pgic_notification_title, R.string.pgic_notification_alert, R.drawable.ic_calendar, PgicActivity.class);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_PGIC, notification);
    }

    /**
     * Called by WhodasAlarmReceiver when the WHODAS alarm fires.
     */
    protected void fireWhodasNotification(Context context) {
        Notification notification = createNotification(context, CHANNEL_ID_WHODAS, R.string.whodas_notification_title, R.string.whodas_notification_alert, R.drawable.ic_calendar, WhodasActivity.class);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_WHODAS, notification);
    }

    /**
     * The medication reminder opens DashboardActivity rather than a dedicated screen.
     */
    protected void fireMedicationNotification(Context context) {
        Notification notification = createNotification(context, CHANNEL_ID_MEDICATION, R.string.medication_notification_title, R.string.medication_notification_body, R.drawable.ic_medication, DashboardActivity.class);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID_MEDICATION, notification);
    }

    /**
     * Needs to run before any reminder is posted, because on Android 8 and later a notification
     * for an unregistered channel is not shown. Registering an id that already exists does not
     * create a duplicate.
     */
    public void createNotificationChannels(Context context) {
        createNotificationChannel(context, CHANNEL_ID_MIDAS);
        createNotificationChannel(context, CHANNEL_ID_HIT6);
        createNotificationChannel(context, CHANNEL_ID_PGIC);
        createNotificationChannel(context, CHANNEL_ID_WHODAS);
        createNotificationChannel(context, CHANNEL_ID_RELAX);
        createNotificationChannel(context, CHANNEL_ID_BACKUP);
        createNotificationChannel(context, CHANNEL_ID_ZDG_SURVEY);
        createNotificationChannel(context, CHANNEL_ID_MEDICATION);
    }

    /**
     * Below API 26 nothing is registered, and notifications fall back to the priority and sound
     * set on each builder.
     */
    private void createNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Every channel gets the same user-visible name and description; only the id differs
            // between reminder types.
            NotificationChannel channel = new NotificationChannel(channelId, "Migraine-App Erinnerung", importance);
            channel.setDescription("Migräne-App Erinnerungen");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the survey notification with a "Jetzt" action and a "Später" action. Tapping the body
     * does the same as "Jetzt".
     */
    private Notification createButtonNotification(Context context, String channelId, int titleRes, int textRes, int iconRes, Class activity) {
        Log.d(TAG, "createButtonNotification: " + channelId);
        Intent intentAction = new Intent(context, activity);
        intentAction.setAction("YES_ACTION");

        // The YES_ACTION action on the activity intent lets the opened activity tell that it was
        // started from this reminder.
        PendingIntent pendingIntentYes = PendingIntent.getActivity(context, 4710, intentAction, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        // The "Später" button is always sent as a NO_ACTION broadcast to
        // ZdgSurveyReminderReceiver, whichever channel and activity are passed in.
        Intent intentReceiver = new Intent(context, ZdgSurveyReminderReceiver.class);
        intentReceiver.setAction("NO_ACTION");

        // This uses the same request code as the activity PendingIntent above, but a broadcast and
        // an activity PendingIntent are kept apart, so neither replaces the other.
        PendingIntent pendingIntentNo = PendingIntent.getBroadcast(context, 4710, intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        // setAutoCancel removes the notification when the body is tapped. PRIORITY_MAX and the
        // sound settings take effect only below Android 8; from Android 8 on, the channel's
        // importance and sound apply.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconRes)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(textRes))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(textRes)))
                .setContentIntent(pendingIntentYes)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .addAction(R.drawable.ic_classification, "Jetzt", pendingIntentYes)
                .addAction(R.drawable.ic_classification, "Später", pendingIntentNo)
                .build();
    }

    /**
     * Builds a plain reminder that opens the given activity when tapped and then dismisses itself.
     */
    private Notification createNotification(Context context, String channelId, int titleRes, int textRes, int iconRes, Class activity) {
        Log.d(TAG, "createNotification: " + channelId);
        Intent intent = new Intent(context, activity);

        // All plain reminders share this request code. Their intents name different activities, so
        // each gets its own PendingIntent, and FLAG_UPDATE_CURRENT only refreshes one for the same
        // activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 4710, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(iconRes)
                .setContentTitle(context.getString(titleRes))
                .setContentText(context.getString(textRes))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(textRes)))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .build();
    }
}
