/*
 * Checks ReminderManager against Robolectric's shadow AlarmManager and NotificationManager. Alarms
 * are looked up by their broadcast action string, fired as the system would fire them, and the
 * posted notification's tap intent is checked for the screen it opens. The tests cover what app
 * start arms, with trigger times taken from SkConfig's next dates. They cover the settings
 * switches turning reminders off and on. They also cover the relaxation reminder set through its
 * settings screen and the medication reminder set through SkConfig. Both of these re-arm after
 * firing. Joda's clock is fixed just after a trigger so the next one is computed from that moment.
 */
package de.britevex.migraene_app.utilities.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.activities.DashboardActivity;
import de.britevex.migraene_app.activities.Hit6Activity;
import de.britevex.migraene_app.activities.MidasActivity;
import de.britevex.migraene_app.activities.PgicActivity;
import de.britevex.migraene_app.activities.RelaxationActivity;
import de.britevex.migraene_app.activities.RelaxationSettingsActivity;
import de.britevex.migraene_app.activities.SettingsActivity;
import de.britevex.migraene_app.activities.WhodasActivity;
import de.britevex.migraene_app.model.ViewModel.TableViewModel.VIEW_MODEL_ROW_TYPES;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.ViewModelInputAdapter;
import de.britevex.migraene_app.utilities.reminders.ReminderManager.ReminderType;


import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Process-wide instance shared by the tests and the app.
     */
    private final ReminderManager rm = ReminderManager.getInstance();

    @After
    public void tearDown() throws Exception {
        // Restores Joda's system clock after the tests that fix it, so later tests see real time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Returns the first scheduled alarm whose intent has the given action, or null when that
     * reminder is not armed. It is package-visible and static so other tests can reuse it.
     */
    static ScheduledAlarm alarm(Context c, String action) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    /** Delivers the alarm's broadcast as the system would, returns the posted notification. */
    private Notification fire(String action, int notificationId) throws Exception {
        // Idling after the fire runs the receiver on the main looper before the notification is
        // read.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(app, action));
        shadowOf(Looper.getMainLooper()).idle();
        // Each reminder posts under its own ReminderManager notification id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(notificationId);
    }

    /**
     * Checks that the notification exists and its channel is registered, then taps it and checks
     * which activity started.
     */
    static void assertOpens(Notification n, Class<?> screen) throws Exception {
        assertNotNull(n);
        assertNotNull(((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()));
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * Clicks the first row of the given type, passing its position as both position and id with no
     * view. It fails if the table has no such row.
     */
    private static void clickRow(ListView list, VIEW_MODEL_ROW_TYPES type) {
        ViewModelInputAdapter adapter = (ViewModelInputAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.tableViewModel.getRowViewModelForIndex(i).getRowType() == type) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    @Test
    public void startCreatesChannelsAndArmsTheRemindersThatAreOnWhoseAlarmsOpenTheirScreens() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // App start leaves eight notification channels registered.
        assertEquals(8, nm.getNotificationChannels().size());
        SkConfig sk = SkConfig.getInstance();
        assertEquals(sk.getNextMidasDate().getMillis(), alarm(app, "de.britevex.midas").getTriggerAtMs());
        assertEquals(sk.getNextHit6Date().getMillis(), alarm(app, "de.britevex.hit6").getTriggerAtMs());
        assertEquals(sk.getNextPgicDate().getMillis(), alarm(app, "de.britevex.pgic").getTriggerAtMs());
        assertEquals(sk.getNextWhodasDate().getMillis(), alarm(app, "de.britevex.whodas").getTriggerAtMs());
        // Backup is compared within one minute instead of exactly, unlike the other four.
        assertTrue(Math.abs(sk.getNextBackupReminderDate().getMillis() - alarm(app, "de.britevex.backup").getTriggerAtMs()) < 60000);
        // relaxation and medication are off until set up, the study has ended
        assertNull(alarm(app, "de.britevex.relax"));
        assertNull(alarm(app, "de.britevex.medication"));
        assertNull(alarm(app, "de.britevex.survey"));

        assertOpens(fire("de.britevex.midas", ReminderManager.NOTIFICATION_ID_MIDAS), MidasActivity.class);
        assertOpens(fire("de.britevex.hit6", ReminderManager.NOTIFICATION_ID_HIT6), Hit6Activity.class);
        assertOpens(fire("de.britevex.pgic", ReminderManager.NOTIFICATION_ID_PGIC), PgicActivity.class);
        assertOpens(fire("de.britevex.whodas", ReminderManager.NOTIFICATION_ID_WHODAS), WhodasActivity.class);
        assertOpens(fire("de.britevex.backup", ReminderManager.NOTIFICATION_ID_BACKUP), DashboardActivity.class);
    }

    @Test
    public void settingsTogglesCancelAndArmTheirReminders() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.listView);
        // Each case holds a settings row, its reminder type, and the action of its alarm.
        Object[][] cases = {
                {VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_MIDAS_REMINDER, ReminderType.MIDAS, "de.britevex.midas"},
                {VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_PGIC_REMINDER, ReminderType.PGIC, "de.britevex.pgic"},
                {VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_WHODAS_REMINDER, ReminderType.WHODAS, "de.britevex.whodas"},
                {VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_BACKUP_REMINDER, ReminderType.BACKUP, "de.britevex.backup"},
        };
        for (Object[] c : cases) {
            clickRow(list, (VIEW_MODEL_ROW_TYPES) c[0]); // on by default: switched off
            // Switching off must clear both the stored flag and the scheduled alarm.
            assertTrue(!rm.hasNotificationEnabled(app, (ReminderType) c[1]) && alarm(app, (String) c[2]) == null);
            clickRow(list, (VIEW_MODEL_ROW_TYPES) c[0]); // switched on again
            assertNotNull(c[2].toString(), alarm(app, (String) c[2]));
        }
        // After being switched on again, the PGIC alarm is back at SkConfig's next PGIC date.
        assertEquals(SkConfig.getInstance().getNextPgicDate().getMillis(), alarm(app, "de.britevex.pgic").getTriggerAtMs());

        // the HIT-6 switch has no row in the settings table; resetNotifications follows it
        SkConfig.getInstance().setHitReminder(false);
        rm.resetNotifications(app);
        assertNull(alarm(app, "de.britevex.hit6"));
    }

    @Test
    public void relaxationReminderFromItsSettingsFiresAndArmsTheNext() throws Exception {
        ActivityController<RelaxationSettingsActivity> ctl = Robolectric.buildActivity(RelaxationSettingsActivity.class).setup();
        RelaxationSettingsActivity a = ctl.get();
        // Opens the mode chooser dialog; item 2 is then picked from its list.
        clickRow((ListView) a.findViewById(R.id.listView), VIEW_MODEL_ROW_TYPES.ROW_RELAX_MODE);
        ListView modes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
        modes.performItemClick(null, 2, 2); // every 2nd day
        DateTime tomorrow = DateTime.now().plusDays(1);
        // onDateSet takes a zero-based month, hence the minus one.
        a.onDateSet(null, tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        a.onTimeSet(null, 20, 30);
        // The alarm is expected to be armed once the screen is paused and stopped.
        ctl.pause().stop();

        // Tomorrow at 20:30, built from the chosen date and time.
        DateTime expected = tomorrow.withTimeAtStartOfDay().withHourOfDay(20).withMinuteOfHour(30);
        assertEquals(expected.getMillis(), alarm(app, "de.britevex.relax").getTriggerAtMs());
        // Fixing the clock one minute after the trigger makes the rescheduling start from just
        // past it, so the next alarm lands two days later, matching the chosen mode.
        DateTimeUtils.setCurrentMillisFixed(expected.plusMinutes(1).getMillis());
        assertOpens(fire("de.britevex.relax", ReminderManager.NOTIFICATION_ID_RELAX), RelaxationActivity.class);
        assertEquals(expected.plusDays(2).getMillis(), alarm(app, "de.britevex.relax").getTriggerAtMs());

        // Mode 0 with a reset removes the relaxation alarm.
        SkConfig.getInstance().setRelaxReminderMode(0);
        rm.resetNotifications(app);
        assertNull(alarm(app, "de.britevex.relax"));
    }

    @Test
    public void medicationReminderFiresAndArmsTheNext() throws Exception {
        SkConfig sk = SkConfig.getInstance();
        DateTime start = DateTime.now().plusDays(1).withTime(8, 0, 0, 0);
        // With mode 24 the next trigger falls one day after the first, as asserted after firing.
        sk.setMedicationReminderMode(24);
        // Date and time both come from the same value: tomorrow at 08:00.
        sk.setMedicationReminderDate(start.toDate());
        sk.setMedicationReminderTime(start.toDate());
        rm.resetNotifications(app);
        assertEquals(start.getMillis(), alarm(app, "de.britevex.medication").getTriggerAtMs());

        // One minute past the first trigger, so the re-armed alarm is the following day's 08:00.
        DateTimeUtils.setCurrentMillisFixed(start.plusMinutes(1).getMillis());
        assertOpens(fire("de.britevex.medication", ReminderManager.NOTIFICATION_ID_MEDICATION), DashboardActivity.class);
        assertEquals(start.plusDays(1).getMillis(), alarm(app, "de.britevex.medication").getTriggerAtMs());

        // Mode 0 with a reset removes the medication alarm.
        sk.setMedicationReminderMode(0);
        rm.resetNotifications(app);
        assertNull(alarm(app, "de.britevex.medication"));
    }
}
