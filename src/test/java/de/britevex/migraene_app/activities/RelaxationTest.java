/*
 * Covers the relaxation screen opened from the dashboard drawer or built directly. It checks the
 * track chosen, play and pause on the start button, how a session is stored with its badge, the
 * badge dialog and the achievements screen, the badge rules, and the reminder set from the
 * screen's clock menu. setUp makes every media file 20 minutes long and captures the MediaPlayer
 * each screen creates. Time is advanced by idling the main looper, but session length comes from
 * the startDate field, which tests move back by reflection before leaving. Earlier sessions are
 * seeded through DatabaseManager.
 */
package de.britevex.migraene_app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Badge;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.RelaxationEvent;
import de.britevex.migraene_app.utilities.SkConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Relaxation from the drawer, its badges and its reminder. */
@RunWith(RobolectricTestRunner.class)
public class RelaxationTest {

    /**
     * The create listener sets this each time a player is made. After a screen is built, it refers
     * to that screen's player.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        // every track lasts 20 minutes; the player the screen creates is kept
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20 * 60000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    static void idle(Duration d) {
        // Runs main-looper tasks due within d and advances the looper's clock by that much.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The next activity of that class that from started, skipping others (the first start's profile). */
    static Intent started(Activity from, Class<?> screen) {
        // Each call removes one intent, so skipped intents are gone for later calls. The method
        // fails once the queue is empty.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** A click on the drawer item, as the NavigationView reports it. */
    static void drawer(ParentActivity a, int item) {
        // findItem also searches submenus, so grouped items can be reached by id. The 300 ms idle
        // lets a delayed start run.
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle(Duration.ofMillis(300));
    }

    private static int color(View stamp) {
        // A stamp shows whether it is earned by the color of its title, and this reads that color.
        return ((TextView) stamp.findViewById(R.id.stamp_title)).getCurrentTextColor();
    }

    @Test
    public void sessionOverAMinuteIsRecordedAndItsBadgeShownAndStamped() throws Exception {
        DatabaseManager.start();
        // Nine earlier sessions are seeded, so the one recorded here is the tenth. Ten sessions
        // earn the bronze count badge.
        for (int i = 0; i < 9; i++) DatabaseManager.createRelaxationEvent().realmSet$date(new DateTime(2024, 5, 1, 8, 0).toDate());
        DatabaseManager.finish();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        drawer(dashboard, R.id.nav_relaxation);
        RelaxationActivity relax = Robolectric.buildActivity(RelaxationActivity.class, started(dashboard, RelaxationActivity.class)).setup().get();
        // The main relaxation item loads the full-length track.
        assertEquals(R.raw.relaxation, shadowOf(player).getSourceResId());

        View button = relax.findViewById(R.id.start_button);
        button.performClick();
        assertTrue(player.isPlaying());
        idle(Duration.ofSeconds(61));
        button.performClick();
        assertFalse(player.isPlaying());
        // The session counts wall-clock time from the first play: the start is moved back by the
        // 61 s the looper ran instead of waiting for them.
        Field start = RelaxationActivity.class.getDeclaredField("startDate");
        start.setAccessible(true);
        start.set(relax, new Date(((Date) start.get(relax)).getTime() - 61000));
        // Back ends a session that lasted over a minute, which stores it and opens the badge
        // dialog.
        relax.onBackPressed();

        // The list is sorted newest first, so index 0 is the session just stored. Its duration
        // must be 61000 ms within 1000 ms.
        ArrayList<RelaxationEvent> events = RelaxationEvent.getAllEventsSortedByDate();
        assertEquals(10, events.size());
        assertEquals(61000, events.get(0).duration, 1000);
        assertEquals(Badge.CountBronce, events.get(0).getBadge());
        assertFalse(relax.isFinishing()); // open until the badge is seen

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View badge = dialog.findViewById(R.id.badge_view);
        // The stamp in the dialog shows the count 10 in the bronze color.
        assertEquals("10", ((TextView) badge.findViewById(R.id.stamp_value)).getText().toString());
        assertEquals(ContextCompat.getColor(relax, R.color.bronce), color(badge));

        // The achievements button starts the next screen from the relaxation screen. The dialog
        // stays open, since its OK button is used later.
        dialog.findViewById(R.id.achievements_button).performClick();
        AchievementsActivity achievements = Robolectric.buildActivity(AchievementsActivity.class, started(relax, AchievementsActivity.class)).setup().get();
        assertTrue(((TextView) achievements.findViewById(R.id.header)).getText().toString().startsWith("Sie haben 10 "));
        View count = achievements.findViewById(R.id.badges_count);
        // An unearned badge has a gray title and a color filter on its image. An earned one has
        // its badge color and no filter. Only count bronze is earned here, so count silver and
        // duration bronze stay gray.
        int gray = ContextCompat.getColor(relax, R.color.inactive_gray);
        assertEquals(ContextCompat.getColor(relax, R.color.bronce), color(count.findViewById(R.id.badges_bronce)));
        assertNull(((ImageView) count.findViewById(R.id.badges_bronce).findViewById(R.id.stamp_image)).getColorFilter());
        assertEquals(gray, color(count.findViewById(R.id.badges_silver)));
        assertNotNull(((ImageView) count.findViewById(R.id.badges_silver).findViewById(R.id.stamp_image)).getColorFilter());
        assertEquals(gray, color(achievements.findViewById(R.id.badges_duration).findViewById(R.id.badges_bronce)));

        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(relax.isFinishing());
        // OK finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(relax).getResultCode());
    }

    @Test
    public void aSecondPlayEndsTheFirstTimerAndABadgeDialogLeftByBackClosesTheScreen() throws Exception {
        DatabaseManager.start();
        for (int i = 0; i < 9; i++) DatabaseManager.createRelaxationEvent().realmSet$date(new DateTime(2024, 5, 1, 8, 0).toDate());
        DatabaseManager.finish();
        // Built directly, so no drawer and no dashboard intents are involved.
        RelaxationActivity relax = Robolectric.buildActivity(RelaxationActivity.class).setup().get();
        View button = relax.findViewById(R.id.start_button);
        // mTimer is read by reflection to keep hold of the first play's Timer.
        Field timer = RelaxationActivity.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        button.performClick();
        Timer first = (Timer) timer.get(relax);
        button.performClick(); // pause, and play again before the next tick
        button.performClick();
        // A cancelled java.util.Timer throws IllegalStateException on schedule. This proves the
        // first timer was cancelled by the time play resumed.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0)); // cancelled

        Field start = RelaxationActivity.class.getDeclaredField("startDate");
        start.setAccessible(true);
        start.set(relax, new Date(((Date) start.get(relax)).getTime() - 61000));
        relax.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back on the badge dialog
        // Idling for zero time runs the tasks already posted, including whatever the dialog's
        // cancel posted.
        idle(Duration.ZERO);
        assertTrue(relax.isFinishing());
        // The session was stored when back was pressed, before the dialog appeared, so there are
        // ten.
        assertEquals(10, RelaxationEvent.getAllEventsSortedByDate().size());
    }

    @Test
    public void shortAndKidsItemsPlayTheirTrackAndUnderAMinuteRecordNothing() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Each pair is a drawer item and the track it must load.
        int[][] cases = {{R.id.nav_relaxationShort, R.raw.relaxation_short}, {R.id.nav_relaxationkids, R.raw.relaxation_kids}};
        for (int[] c : cases) {
            // The same dashboard is reused. started() skips the first-start profile intent on the
            // first pass.
            drawer(dashboard, c[0]);
            ActivityController<RelaxationActivity> ctl = Robolectric.buildActivity(RelaxationActivity.class, started(dashboard, RelaxationActivity.class)).setup();
            RelaxationActivity relax = ctl.get();
            assertEquals(c[1], shadowOf(player).getSourceResId());
            relax.findViewById(R.id.start_button).performClick();
            // 30 s is under one minute, so back closes the screen at once without storing a
            // session or showing a dialog.
            idle(Duration.ofSeconds(30));
            relax.onBackPressed();
            assertTrue(relax.isFinishing());
            // Driving the controller through destroy must release the player. END is the shadow
            // state after release().
            ctl.pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState()); // released
        }
        // Neither round stored a session.
        assertEquals(0, RelaxationEvent.getAllEventsSortedByDate().size());
    }

    @Test
    public void eachSessionEarnsTheLowestUnearnedBadgeCountThenMonthThenFrequency() {
        // 10 sessions over four months
        DatabaseManager.start();
        ArrayList<RelaxationEvent> events = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            events.add(DatabaseManager.createRelaxationEvent());
            // i % 4 spreads the dates over four consecutive months, with 3, 3, 2 and 2 sessions.
            events.get(i).realmSet$date(new DateTime(2024, 1 + i % 4, 10, 8, 0).toDate());
        }
        DatabaseManager.finish();

        // Each badge is saved on its own event before asking again, so the next call sees it as
        // earned. The order is count, then month, then none.
        Badge[] expected = {Badge.CountBronce, Badge.MonthBronce, Badge.None};
        for (int i = 0; i < expected.length; i++) {
            Badge badge = Badge.getCurrentApplicableAchievement();
            assertEquals(expected[i], badge);
            DatabaseManager.start();
            events.get(i).setBadge(badge);
            DatabaseManager.finish();
        }
        // 16 sessions in four months are 4 a month
        DatabaseManager.start();
        for (int i = 0; i < 6; i++) DatabaseManager.createRelaxationEvent().realmSet$date(new DateTime(2024, 2, 11 + i, 8, 0).toDate());
        DatabaseManager.finish();
        // Only with the extra sessions does frequency bronze apply, while count and month are
        // already earned.
        assertEquals(Badge.FrequencyBronce, Badge.getCurrentApplicableAchievement());
    }

    @Test
    public void reminderSetFromTheClockOfTheRelaxationScreenIsArmed() {
        RelaxationActivity relax = Robolectric.buildActivity(RelaxationActivity.class).setup().get();
        // clickMenuItem returns true when the clock item was handled.
        assertTrue(shadowOf(relax).clickMenuItem(R.id.action_clock));
        IntentForResult started = shadowOf(relax).getNextStartedActivityForResult();
        assertEquals(RelaxationSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The settings screen is started for a result with its own request code.
        assertEquals(ParentActivity.ACTIVITY_SCREEN_RELAXATION_SETTINGS, started.requestCode);
        ActivityController<RelaxationSettingsActivity> ctl = Robolectric.buildActivity(RelaxationSettingsActivity.class, started.intent).setup();
        ListView list = ctl.get().findViewById(R.id.listView);

        list.performItemClick(null, 1, 1); // mode
        ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist)).performItemClick(null, 2, 2); // every 2nd day
        list.performItemClick(null, 2, 2); // time
        // The time row opens a TimePickerDialog, and the positive button confirms 07:30.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's posted callback run before the next row is clicked.
        idle(Duration.ZERO);
        list.performItemClick(null, 3, 3); // start date
        // Tomorrow is used, so the first reminder lies in the future. DatePickerDialog months
        // count from 0, hence the minus 1.
        DateTime tomorrow = DateTime.now().plusDays(1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // The screen is paused and stopped before the checks, as when the user leaves it.
        ctl.pause().stop();

        // Index 2 in the mode dialog is stored as mode 2.
        assertEquals(2, SkConfig.getInstance().getRelaxReminderMode());
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = null;
        // The last alarm carrying the relax action is the one kept.
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if ("de.britevex.relax".equals(shadowOf(a.operation).getSavedIntent().getAction())) alarm = a;
        }
        // The first trigger combines the chosen date and time: tomorrow at 07:30:00.000 local
        // time.
        assertEquals(tomorrow.withTime(7, 30, 0, 0).getMillis(), alarm.getTriggerAtMs());
    }
}
