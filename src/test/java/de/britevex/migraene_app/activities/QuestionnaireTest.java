/*
 * Exercises the MIDAS, HIT-6 and PGIC questionnaires reached from the settings list. Each test
 * opens SettingsActivity, clicks a row by its row type, and builds the started questionnaire from
 * that exact intent. It then answers through list rows and answer dialogs, saves, and hands the
 * result back to settings. Afterwards it reads the stored score through the model classes and
 * finds the follow-up reminder among AlarmManager's scheduled alarms by its intent action. Because
 * setUp cancels all reminders first, any alarm found was armed by the save under test.
 */
package de.britevex.migraene_app.activities;

import static de.britevex.migraene_app.model.ViewModel.TableViewModel.VIEW_MODEL_ROW_TYPES.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.Hit6Score;
import de.britevex.migraene_app.model.MidasScore;
import de.britevex.migraene_app.model.PgicScore;
import de.britevex.migraene_app.model.ViewModel.TableViewModel.VIEW_MODEL_ROW_TYPES;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** MIDAS, HIT-6 and PGIC from the settings: answered, saved with their score, reminder armed again. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity settings;

    @Before
    public void setUp() {
        ReminderManager.getInstance().cancelAllNotifications(app); // the start armed them
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Rows are found by their view-model type rather than by position. The first row of that type
     * is clicked, and a missing type fails the test.
     */
    private static void clickRow(ParentListViewActivity a, VIEW_MODEL_ROW_TYPES type) {
        for (int i = 0; i < a.mAdapter.getCount(); i++) {
            if (a.mAdapter.tableViewModel.getRowViewModelForIndex(i).getRowType() == type) {
                click(a, i);
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    /**
     * Passes a null view, with the position serving as both position and id, to the list's item
     * click listener.
     */
    private static void click(ParentListViewActivity a, int position) {
        ((ListView) a.findViewById(R.id.listView)).performItemClick(null, position, position);
    }

    /**
     * The answers are a list inside the latest alert dialog, and item is the answer's index from
     * the top.
     */
    private static void pickInDialog(int item) {
        ListView answers = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
        answers.performItemClick(null, item, item);
    }

    /**
     * Each questionnaire opens with an alert dialog whose message is this hint. The hint differs
     * once a score exists.
     */
    private static String hint() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Each questionnaire shows its interpretation of the current answers in textView.
     */
    private static String verdict(ParentActivity a) {
        return ((TextView) a.findViewById(R.id.textView)).getText().toString();
    }

    private static int progress(ParentActivity a) {
        return ((ProgressBar) a.findViewById(R.id.progress)).getProgress();
    }

    /**
     * The row must start the screen for a result, since only such starts are read here. The class
     * check catches a row that leads elsewhere.
     */
    private <T extends ParentInputActivity> T open(VIEW_MODEL_ROW_TYPES row, Class<T> screen) {
        clickRow(settings, row);
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Hands the finished screen's result code and intent to settings, as the framework would after
     * finish(), so that settings runs its result handling.
     */
    private void close(ParentInputActivity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(settings).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent carries that action, or null if there
     * is none.
     */
    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    @Test
    public void midasAnsweredIsSavedAndPrintableAndItsReminderSetInThreeMonths() {
        MidasActivity midas = open(ROW_SETTINGS_MIDAS, MidasActivity.class);
        assertEquals(midas.getString(R.string.midas_firstinfo), hint());
        ListView list = midas.findViewById(R.id.listView);
        int[] plus = {1, 1, 1, 5, 5, 5, 5}; // 3 days missed at work, 4 of leisure
        for (int row : plus) {
            list.getAdapter().getView(row, null, list).findViewById(R.id.button_plus).performClick();
        }
        // Seven missed days in total give the second MIDAS grade, which covers 6 to 10 days. The
        // progress bar shows the day sum, 7.
        assertEquals(midas.getString(R.string.midas_grade_2), verdict(midas));
        assertEquals(7, progress(midas));
        click(midas, 6); // save
        close(midas);

        MidasScore score = MidasScore.getLatestMidasScore();
        // The two button rows were pressed 3 and 4 times, and those counts are stored as work and
        // social days.
        assertEquals(3, score.realmGet$workDays());
        assertEquals(4, score.realmGet$socialDays());
        // The reminder falls on the date three months ahead at 18:00. Only the date and the hour
        // are checked.
        DateTime reminder = new DateTime(alarm("de.britevex.midas").getTriggerAtMs());
        assertEquals(LocalDate.now().plusMonths(3), reminder.toLocalDate());
        assertEquals(18, reminder.getHourOfDay());
        clickRow(settings, ROW_SETTINGS_MIDAS_PRINT); // offered now that a score is stored

        open(ROW_SETTINGS_MIDAS, MidasActivity.class);
        // Reopened on the same day, the hint reports 0 days since the last score.
        assertEquals(midas.getString(R.string.midas_lastmidasnew).replace("%d", "0"), hint());
    }

    @Test
    public void hit6AnsweredIsSavedWithItsScoreAndRemindsNextMonth() {
        Hit6Activity hit6 = open(ROW_SETTINGS_HIT6, Hit6Activity.class);
        assertEquals(hit6.getString(R.string.hit6_firstinfo), hint());
        int[] answers = {4, 4, 3, 2, 1, 0}; // 13 + 13 + 11 + 10 + 8 + 6 points
        for (int q = 0; q < answers.length; q++) {
            // Question rows start at position 1. In each answer dialog, index 0 is worth 6 points
            // and index 4 is worth 13.
            click(hit6, q + 1);
            pickInDialog(answers[q]);
        }
        // Progress is the score minus 36, the lowest HIT-6 total (six answers of 6 points each).
        // So 61 gives 25.
        assertEquals(61 - 36, progress(hit6));
        clickRow(hit6, ROW_INPUT_SAVE);
        close(hit6);

        assertEquals(61, Hit6Score.getLatestScore().realmGet$score());
        // The alarm must fire at the very millisecond SkConfig reports as the next HIT-6 date.
        assertEquals(SkConfig.getInstance().getNextHit6Date().getMillis(), alarm("de.britevex.hit6").getTriggerAtMs());
        open(ROW_SETTINGS_HIT6, Hit6Activity.class);
        assertEquals(hit6.getString(R.string.hit6_lastnew), hint());
    }

    @Test
    public void hit6ImpactBandsChangeAt50And56And60Points() {
        Hit6Activity hit6 = open(ROW_SETTINGS_HIT6, Hit6Activity.class);
        // All six sets are answered on one open screen without saving. With 0, 1, 2, 3 and 4 worth
        // 6, 8, 10, 11 and 13 points, the first set is 13+10+8+6+6+6 = 49. The next set is 50.
        int[][] answers = {{4, 2, 1, 0, 0, 0}, {4, 3, 1, 0, 0, 0}, {4, 3, 3, 1, 0, 0}, {4, 4, 2, 1, 0, 0}, {4, 4, 3, 2, 0, 0}, {4, 4, 3, 3, 0, 0}};
        int[] points = {49, 50, 55, 56, 59, 60};
        // 49 gives the first band, 50 and 55 the second, 56 and 59 the third, and 60 the fourth.
        // Each boundary is therefore tested from both sides.
        int[] band = {R.string.hit6_results1, R.string.hit6_results2, R.string.hit6_results2, R.string.hit6_results3, R.string.hit6_results3, R.string.hit6_results4};
        for (int k = 0; k < answers.length; k++) {
            for (int q = 0; q < 6; q++) {
                click(hit6, q + 1);
                pickInDialog(answers[k][q]);
            }
            assertEquals(points[k] + " points", hit6.getString(band[k]), verdict(hit6));
        }
    }

    @Test
    public void pgicChosenIsSavedAsItsLevelAndRemindsNextMonth() {
        PgicActivity pgic = open(ROW_SETTINGS_PGIC, PgicActivity.class);
        assertEquals(pgic.getString(R.string.pgic_firstinfo), hint());
        // The list has two leading rows and seven answer rows. clickRow below finds the save row
        // only because an answer was picked first.
        assertEquals(2 + 7, pgic.mAdapter.getCount()); // no save row before an answer
        click(pgic, 2 + 2); // the third answer
        clickRow(pgic, ROW_INPUT_SAVE);
        close(pgic);

        // Position 4 is stored as level 3, so levels count from 1 at position 2.
        assertEquals(3, PgicScore.getLatestScore().realmGet$score());
        assertEquals(SkConfig.getInstance().getNextPgicDate().getMillis(), alarm("de.britevex.pgic").getTriggerAtMs());
        open(ROW_SETTINGS_PGIC, PgicActivity.class);
        assertEquals(pgic.getString(R.string.pgic_lastnew), hint());
    }

    @Test
    public void reminderSwitchedOffInTheSettingsStaysOffAfterSaving() {
        // Clicking the reminder row switches the stored flag off before the questionnaire is
        // opened.
        clickRow(settings, ROW_SETTINGS_PGIC_REMINDER);
        assertFalse(SkConfig.getInstance().getPgicReminder());
        PgicActivity pgic = open(ROW_SETTINGS_PGIC, PgicActivity.class);
        // Position 2 is the first answer, level 1. The screen is not closed here, because only the
        // save itself is checked.
        click(pgic, 2);
        clickRow(pgic, ROW_INPUT_SAVE);
        assertEquals(1, PgicScore.getLatestScore().realmGet$score());
        assertNull(alarm("de.britevex.pgic"));
    }

    @Test
    public void latestMidasScoreIsTheNewestByDateNotTheLastStored() {
        DatabaseManager.start();
        // Scores are written newest first. The hint must report 2 days, taken from the newer
        // score, so the lookup has to sort by date rather than take the last row.
        DatabaseManager.createMidasScore().realmSet$date(DateTime.now().minusDays(2).toDate());
        DatabaseManager.createMidasScore().realmSet$date(DateTime.now().minusYears(1).toDate()); // a restored backup's order
        DatabaseManager.finish();
        open(ROW_SETTINGS_MIDAS, MidasActivity.class);
        assertEquals(app.getString(R.string.midas_lastmidasnew).replace("%d", "2"), hint());
    }
}
