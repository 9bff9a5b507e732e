/*
 * Keeps the app's settings and reminder state in one private SharedPreferences file, reached
 * through a lazily created shared instance, and turns stored dates into next reminder times. Most
 * getters read a key with a default that applies until the matching setter commits a value.
 * Defaults based on the current time are not saved, so they are recomputed on every call. The
 * next-date methods take a stored start date, a stored time of day and a mode or a fixed interval,
 * then step forward until the result lies in the future. Medication reminders use an hour-coded
 * mode and relaxation reminders a day-coded mode. A mode of zero turns either off, and their
 * next-date methods then return null or an empty list.
 */
package de.britevex.migraene_app.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * This class is a singleton and provides access to app preferences.
 * It also has methods that determine the next reminder date.
 */
public class SkConfig {

    /**
     * Every instance opens this file name in private mode, so settings stored under another name
     * would not be seen.
     */
    private static final String PREFS_NAME = "PrefsFile";
    private static final String TAG = "SkConfig";
    /**
     * Set by whichever getInstance overload runs first; both overloads afterwards return this same
     * object.
     */
    private static SkConfig instance;

    private SharedPreferences mPreferences;

    /**
     * Leaves mPreferences null; getInstance() assigns it straight after calling this constructor.
     */
    protected SkConfig() {
    }

    protected SkConfig(Context context) {
        this();
        mPreferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is used only when no instance exists yet; later calls ignore the argument and
     * return the existing object.
     */
    public static SkConfig getInstance(Context context) {

        if (instance == null) {
            instance = new SkConfig(context);
        }
        return instance;
    }

    /**
     * Needs MigraineApplication.getContext() to return a usable context when this first creates
     * the instance.
     */
    public static SkConfig getInstance() {
        if (instance == null) {
            instance = new SkConfig();
            instance.mPreferences =
                    MigraineApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }

    public boolean isFirstStart() {
        // Reads true until setFirstStart has run once.
        return mPreferences.getBoolean("first_start", true);
    }

    public void setFirstStart() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("first_start", false);
        // commit writes synchronously and returns a success flag, which is ignored here and in
        // every other setter.
        editor.commit();
    }

    /*
     * MIDAS
     */

    public boolean hasMidasInfoBeenShown() {
        return mPreferences.getBoolean("midas_shown", false);
    }

    public void setMidasInfoBeenShown() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("midas_shown", true);
        editor.commit();
    }

    /*
     * Hit6
     */

    public boolean hasHit6InfoBeenShown() {
        return mPreferences.getBoolean("hit6_shown", false);
    }

    public void setHit6InfoBeenShown() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("hit6_shown", true);
        editor.commit();
    }

    /*
     * Reminder: Backup
     */

    public boolean isBackupReminderEnabled() {
        // Backup reminders count as enabled until a value is stored.
        return mPreferences.getBoolean("backup_reminder_enabled", true);
    }

    public void setBackupReminderEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("backup_reminder_enabled", isEnabled);
        editor.commit();

        Log.d(TAG, "setBackupReminderEnabled: " + isEnabled);
    }

    public void setBackupReminderTime(Date date) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("backup_reminder_time", date.getTime());
        editor.commit();
    }

    /**
     * Without a stored value, each call returns a moment four weeks after that call.
     */
    public Date getBackupReminderDate() {

        // default: 4 weeks from now
        long time = mPreferences.getLong("backup_reminder_time", DateTime.now().plusWeeks(4).getMillis());
        return new Date(time);
    }

    /**
     * Determine the next backup reminder date
     */
    public DateTime getNextBackupReminderDate() {

        // start with next backup date
        Date nextReminder = this.getBackupReminderDate();

        // if date is before now, set it to 4 weeks from now
        if (nextReminder.before(new Date())) {
            // The replacement is only returned, not saved, so a stored past date stays and later
            // calls give a new date four weeks ahead.
            nextReminder = new DateTime().plusWeeks(4).toDate();
            Log.d(TAG, "getNextReminderDate: set to " + nextReminder.toString());
        }

        return new DateTime(nextReminder);
    }

    /*
     * Reminder: MIDAS
     */

    public Date getMidasReminderDate() {

        // A stored 0 stands for no date having been set.
        long time = mPreferences.getLong("midas_date", 0);

        if (time == 0) {
            // With no stored date, getNextMidasDate starts from today at 18:00, or three months
            // later if that time has passed.
            return new Date();
        }

        return new Date(time);
    }

    public DateTime getNextMidasDate() {

        // Seconds and milliseconds come from the stored date. Example: stored 10 January, now 20
        // July, so it steps to 10 April, then 10 July 18:00, and returns 10 October 18:00.
        DateTime nextReminder = new DateTime(SkConfig.getInstance().getMidasReminderDate()).withHourOfDay(18).withMinuteOfHour(0);

        // if date is before now, increase by 3 months
        while (nextReminder.isBeforeNow()) {
            nextReminder = nextReminder.plusMonths(3);
        }

        // next reminder will be at 18:00
        nextReminder = nextReminder.withHourOfDay(18).withMinuteOfHour(0);

        return nextReminder;

    }

    public void setMidasReminderDate(Date reminder) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("midas_date", reminder.getTime());
        editor.commit();
    }

    /*
     * Reminer: Hit 6
     */
    public DateTime getNextHit6Date() {
        // Always the first of the following month at 18:00:00.000, even on the first of a month
        // before 18:00. Example: 15 March gives 1 April 18:00.
        return DateTime.now().plusMonths(1).withDayOfMonth(1).withHourOfDay(18).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    /*
     * Reminer: PGIC
     */
    public DateTime getNextPgicDate() {
        // Same rule as the Hit6 date: the first of the next month at 18:00.
        return DateTime.now().plusMonths(1).withDayOfMonth(1).withHourOfDay(18).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    public boolean hasPgicInfoBeenShown() {
        return mPreferences.getBoolean("pgic_shown", false);
    }

    public void setPgicInfoBeenShown() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("pgic_shown", true);
        editor.commit();
    }

    /*
     * Reminder: WHODAS
     */
    public DateTime getNextWhodasDate() {
        // Same as the Hit6 and PGIC dates except for the minute, giving 18:15 on the first of the
        // next month.
        return DateTime.now().plusMonths(1).withDayOfMonth(1).withHourOfDay(18).withMinuteOfHour(15).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    public boolean hasWhodasInfoBeenShown() {
        return mPreferences.getBoolean("whodas_shown", false);
    }

    public void setWhodasInfoBeenShown() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("whodas_shown", true);
        editor.commit();
    }

    /*
     * Relaxation reminder
     */

    // reminder modes
    // reminder modes are encoded by the number of days between reminders
    // a value of zero turns off the reminder

    public int getRelaxReminderMode() {
        // The mode is the number of days between relaxation reminders; for example 7 means weekly.
        // 0 disables them.
        return mPreferences.getInt("reminder_mode", 0); // turned off by default
    }

    public void setRelaxReminderMode(int mode) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("reminder_mode", mode);
        editor.commit();
    }

    public static DateTime roundTimeToNearest15min(DateTime time) {

        int minutes = time.getMinuteOfHour();
        int hours = time.getHourOfDay();

        // Integer division rounds to the nearest quarter hour. Example: 52 minutes gives (59 / 15)
        // * 15 = 45, while 53 gives 60.
        minutes = (minutes + 7) / 15 * 15;

        if (minutes >= 60) {
            // A minute value rounded up to 60 moves to the next hour. Example: 14:53 becomes
            // 15:00.
            hours++;
            minutes = 0;
        }

        // only 24 supported
        if (hours > 23) {
            hours = 0;
        }

        // Only the hour and minute change; seconds and milliseconds stay as they were in the
        // input.
        time = time.withMinuteOfHour(minutes).withHourOfDay(hours);

        return time;
    }

    public Date getRelaxReminderTime() {
        // Without a stored value, the default is the current time rounded to a quarter hour. It is
        // not saved, so it can differ between calls.
        long time = mPreferences.getLong("reminder_time", roundTimeToNearest15min(DateTime.now()).getMillis());
        return new Date(time);
    }

    public void setRelaxReminderTime(Date reminder) {

        // sharedpreferences doesn't save date values, first convert to milliseconds
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("reminder_time", reminder.getTime());
        editor.commit();

    }

    /**
     * first headache-free day
     */
    public Date getRelaxReminderDate() {
        // Unset means now, so the next relaxation reminder is counted from today.
        long time = mPreferences.getLong("reminder_date", DateTime.now().getMillis());
        return new Date(time);
    }

    public void setRelaxReminderDate(Date reminder) {

        // sharedpreferences doesn't save date values, first convert to milliseconds
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("reminder_date", reminder.getTime());
        editor.commit();
    }

    /**
     * A static helper whose result depends only on its arguments and the clock; a null date or
     * time of day gives null.
     */
    public static DateTime nextFutureDateForDate(Date date, Date timeOfDay, int dayDifference) {

        if (date == null || timeOfDay == null) {
            return null;
        }

        // use time from timeOfDay
        DateTime timeOfDayDateTime = new DateTime(timeOfDay);
        // The calendar day comes from date and the hour and minute from timeOfDay, read in the
        // default time zone, with seconds and milliseconds cleared.
        DateTime nextDate = new DateTime(date).withHourOfDay(timeOfDayDateTime.getHourOfDay()).withMinuteOfHour(timeOfDayDateTime.getMinuteOfHour()).withSecondOfMinute(0).withMillisOfSecond(0);

        // keep adding the dayDifference until the next reminder date is in the future
        while (nextDate.isBeforeNow()) {
            // Example: date Monday, time 09:00, step 3, now Thursday 10:00. Monday 09:00 and
            // Thursday 09:00 are past, so it returns Sunday 09:00.
            nextDate = nextDate.plusDays(dayDifference);
        }

        return nextDate;
    }

    public DateTime getNextRelaxReminderDate() {

        Log.d(TAG, "reminder mode: " + getRelaxReminderMode());
        Log.d(TAG, "reminder date: " + getRelaxReminderDate());

        int reminderDays = getRelaxReminderMode();

        if (reminderDays == 0) {
            // A disabled mode returns null before nextFutureDateForDate runs, so its loop never
            // gets a step of zero.
            return null;
        }

        DateTime nextRelaxationReminder = SkConfig.nextFutureDateForDate(getRelaxReminderDate(), getRelaxReminderTime(), reminderDays);

        Log.d(TAG, "next reminder date: " + nextRelaxationReminder);

        return nextRelaxationReminder;
    }


    /*
     * Preferences
     */

    public boolean getMidasReminder() {
        return mPreferences.getBoolean("midas_reminder", true);
    }

    public void setMidasReminder(boolean reminderOn) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("midas_reminder", reminderOn);
        editor.commit();
    }

    public boolean getHit6Reminder() {
        return mPreferences.getBoolean("hit6_reminder", true);
    }

    public void setHitReminder(boolean reminderOn) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("hit6_reminder", reminderOn);
        editor.commit();
    }

    public boolean getPgicReminder() {
        return mPreferences.getBoolean("pgic_reminder", true);
    }

    public void setPgicReminder(boolean reminderOn) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("pgic_reminder", reminderOn);
        editor.commit();
    }

    public boolean getWhodasReminder() {
        return mPreferences.getBoolean("whodas_reminder", true);
    }

    public void setWhodasReminder(boolean reminderOn) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("whodas_reminder", reminderOn);
        editor.commit();
    }

    public boolean getWarningAcuteMedication() {
        return mPreferences.getBoolean("warning_acute_medication", true);
    }

    public void setWarningAcuteMedication(boolean warningOn) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("warning_acute_medication", warningOn);
        editor.commit();
    }


    public String getWeatherCacheEntry() {

        // 0 means nothing has been cached yet, and the condition below then returns null.
        long time = mPreferences.getLong("weather_cache_date", 0);

        // max age: 30 minutes
        if (time > 0 && Minutes.minutesBetween(new DateTime(time), DateTime.now()).getMinutes() < 30) {
            // minutesBetween counts whole minutes and drops the remainder. Example: cached at
            // 10:00, so at 10:29:59 it counts 29 and the entry is returned, while from 10:30 it
            // returns null.
            return mPreferences.getString("weather_cache_entry", null);
        }

        // cache empty or expired
        return null;
    }

    public void setWeatherCacheEntry(String text) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("weather_cache_entry", text);
        // The timestamp is written in the same commit as the text, so the age check below always
        // matches the stored entry.
        editor.putLong("weather_cache_date", (new Date()).getTime());
        editor.commit();
    }

    /*
     * Service base addresses
     */

    public String getWeatherServiceUrl() {
        // This base address is returned until setWeatherServiceUrl stores another one.
        return mPreferences.getString("weather_service_url", "https://api.openweathermap.org");
    }

    public void setWeatherServiceUrl(String url) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("weather_service_url", url);
        editor.commit();
    }

    public String getVideoServiceUrl() {
        return mPreferences.getString("video_service_url", "https://www.googleapis.com");
    }

    public void setVideoServiceUrl(String url) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("video_service_url", url);
        editor.commit();
    }

    /*
     * Medication Reminder
     */

    // reminder modes
    // reminder modes are encoded by the number of hours between doses
    // a value of zero turns off the reminder

    public int getMedicationReminderMode() {
        // The mode is the number of hours between doses; advanceMedicationDate gives 12, 24, 48,
        // 672 and 2016 their own cases. 0 disables reminders.
        return mPreferences.getInt("medication_reminder_mode", 0); // turned off by default
    }

    public void setMedicationReminderMode(int mode) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("medication_reminder_mode", mode);
        editor.commit();
    }

    public Date getMedicationReminderTime() {
        long time = mPreferences.getLong("medication_reminder_time", roundTimeToNearest15min(DateTime.now()).getMillis());
        return new Date(time);
    }

    public void setMedicationReminderTime(Date reminder) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("medication_reminder_time", reminder.getTime());
        editor.commit();
    }

    public Date getMedicationReminderDate() {
        long time = mPreferences.getLong("medication_reminder_date", DateTime.now().getMillis());
        return new Date(time);
    }

    public void setMedicationReminderDate(Date reminder) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("medication_reminder_date", reminder.getTime());
        editor.commit();
    }

    public DateTime getNextCalculatedMedicationReminderDate() {

        if (getMedicationReminderMode() == 0) {
            // Disabled reminders give null instead of a date.
            return null;
        }

        // use time from timeOfDay
        DateTime reminderTime = new DateTime(getMedicationReminderTime());
        // The day comes from the stored reminder date and the hour and minute from the stored
        // time, with seconds and milliseconds cleared.
        DateTime nextDate = new DateTime(getMedicationReminderDate()).withHourOfDay(reminderTime.getHourOfDay()).withMinuteOfHour(reminderTime.getMinuteOfHour()).withSecondOfMinute(0).withMillisOfSecond(0);

        // keep advancing until the next reminder date is in the future (with some leeway)
        while (nextDate.minusMinutes(15).isBeforeNow()) {
            // A date less than 15 minutes ahead also counts as passed. Example: mode 12, reminder
            // 09:00, now 08:50, so 08:45 lies before now and the result becomes 21:00.
            nextDate = advanceMedicationDate(nextDate);
        }

        return nextDate;
    }

    public ArrayList<DateTime> getNextCalculatedMedicationReminderDates(int nbrOfDates) {

        ArrayList<DateTime> dates = new ArrayList<>();
        if (getMedicationReminderMode() == 0) {
            // A disabled mode gives an empty list rather than null.
            return dates;
        }

        // start with the next calculated reminder date
        DateTime nextDate = getNextCalculatedMedicationReminderDate();

        // collect future dates until the requested number is reached
        while (dates.size() < nbrOfDates) {

            // Dates that are not after now are skipped but still stepped from. The list ends with
            // exactly nbrOfDates entries, or with none when nbrOfDates is zero or less.
            if (nextDate.isAfterNow()) {
                dates.add(nextDate);
            }

            nextDate = advanceMedicationDate(nextDate);
        }

        return dates;
    }

    /**
     * Steps one interval according to the hour-coded mode. 24 or 48 add 1 or 2 days, 12 adds 12
     * hours, and 672 or 2016 add 4 or 12 weeks.
     */
    private DateTime advanceMedicationDate(DateTime nextDate) {
        int reminderMode = getMedicationReminderMode();

        switch (reminderMode) {
            // the reminder mode is the encoded as days (in hours, so divide by 24 to get the days)
            case 24:
            case 48:
                return nextDate.plusDays(reminderMode / 24);
            // every 12 hours
            case 12:
                return nextDate.plusHours(reminderMode);
            // these reminder modes are whole weeks
            case 672:
            case 2016:
                // Example: 2016 / 24 = 84 days, and 84 / 7 = 12 weeks.
                return nextDate.plusWeeks((reminderMode / 24) / 7);
            default:
                // Any other mode adds whole days, with remaining hours dropped. Example: 72 adds 3
                // days and 36 adds 1 day.
                return nextDate.plusDays(reminderMode / 24);
        }
    }

    /*
     * ZDG
     */

    public boolean isZdgAllowed() {
        // Returns true unconditionally, so the ZDG state depends only on isZdgEnded and the stored
        // flag.
        return true;
    }

    public void logZdgStatus() {
        if (isZdgAllowed()) {
            Log.d(TAG, "logZdgStatus: ZDG allowed");
            if (isZdgEnabled()) {
                Log.d(TAG, "logZdgStatus: ZDG enabled (user logged in)");
            } else {
                Log.d(TAG, "logZdgStatus: ZDG not enabled");
            }
        } else {
            Log.d(TAG, "logZdgStatus: ZDG not allowed");
        }
    }

    /**
     * Enabled only while allowed, not yet ended, and with the stored flag set by zdgRegister.
     */
    public boolean isZdgEnabled() {

        // most easy check first
        if (!isZdgAllowed()) {
            return false;
        }

        // second easiest check
        if (isZdgEnded()) {
            return false;
        }

        return mPreferences.getBoolean("zdg_enabled", false);
    }

    public void setZdgEnabled(boolean enabled) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("zdg_enabled", enabled);
        editor.commit();
    }

    public boolean isZdgEnded () {

        // most easy check first
        if (!isZdgAllowed()) {
            return true;
        }

        // The cutoff is built in the device's default time zone, so its exact instant depends on
        // that zone.
        DateTime zdgEndDate = new DateTime(2021, 7, 1, 12, 0, 0, 0);

        return zdgEndDate.isBeforeNow();
    }

    public String getZdgRegistrationCode() {
        // Empty when no code has been stored or after zdgLogOff.
        return mPreferences.getString("zdg_registration_code", "");
    }

    public void setZdgRegistrationCode(String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("zdg_registration_code", value);
        editor.commit();
    }

    /**
     * The code and flag are committed first. The pending ZDG survey notification is then cancelled
     * and scheduled again through ReminderManager.
     */
    public void zdgRegister(String registrationCode) {
        setZdgRegistrationCode(registrationCode);
        setZdgEnabled(true);

        ReminderManager.getInstance().cancelNotification(MigraineApplication.getContext(), ReminderManager.ReminderType.ZDG_SURVEY);
        ReminderManager.getInstance().a_scheduleZdgSurveyNotification(MigraineApplication.getContext());
    }

    public void zdgLogOff() {
        // Clears the code and flag only; no notification is cancelled here.
        setZdgRegistrationCode("");
        setZdgEnabled(false);
    }

    /*
     * ZDG Survey Reminder
     */

    public Date getZdgFirstSurveyDate() {
        // default: 1 day ago
        long time = mPreferences.getLong("zdg_first_survey_date", DateTime.now().minusDays(1).getMillis());
        return new Date(time);
    }


    /**
     * Without a stored first survey date, this starts from yesterday at 18:00, which has passed,
     * so the result is three months later at 18:00.
     */
    public DateTime getNextZdgSurveyDate() {

        // Reads the date through the shared instance rather than this object.
        DateTime nextReminder = new DateTime(SkConfig.getInstance().getZdgFirstSurveyDate()).withHourOfDay(18).withMinuteOfHour(0);

        // if date is before now, increase by 3 months
        while (nextReminder.isBeforeNow()) {
            nextReminder = nextReminder.plusMonths(3);
        }

        // next reminder will be at 18:00
        nextReminder = nextReminder.withHourOfDay(18).withMinuteOfHour(0);

        return nextReminder;

    }

}
