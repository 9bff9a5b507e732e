/*
 * Robolectric tests drive the attack input screen as a user would, from the dashboard's + and from
 * the calendar. The helpers do the common steps: follow builds the screen an activity started,
 * back returns a finished screen's result, clickRow finds rows by view-model type, press and pick
 * answer dialogs, and store writes attacks directly through DatabaseManager. Each test seeds
 * attacks with store, walks the input and medication screens, and then checks the results through
 * Attack's queries or the stored object itself.
 */
package de.britevex.migraene_app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.GdbkType;
import de.britevex.migraene_app.model.Intensity;
import de.britevex.migraene_app.model.MedicationEffect;
import de.britevex.migraene_app.model.MigraineType;
import de.britevex.migraene_app.model.ViewModel.TableViewModel.VIEW_MODEL_ROW_TYPES;

import io.realm.Realm;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** An attack entered from the dashboard's +, edited and deleted from the calendar. */
@RunWith(RobolectricTestRunner.class)
public class AttackInputTest {

    /** The next activity of that class the given one started, built as the app would start it. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started;
        do {
            // Started intents are taken off the shadow's queue one at a time, so intents for other
            // screens are consumed and dropped. The loop also stops when the queue runs empty.
            started = shadowOf(from).getNextStartedActivity();
        } while (started != null && !screen.getName().equals(started.getComponent().getClassName()));
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // ready to be clicked.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void back(Activity from, Activity finished) {
        // A save or back that was refused, for example by a warning dialog, leaves the screen
        // open, and this assertion stops the test there.
        assertTrue(finished.isFinishing());
        // Delivers the finished screen's result code and data to from's onActivityResult, as the
        // system does when the user returns.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void clickRow(ParentListViewActivity a, VIEW_MODEL_ROW_TYPES type) {
        ListView list = a.findViewById(R.id.listView);
        // The search runs over the adapter's view models rather than the views, so a row is found
        // by its type wherever it sits. The first match is clicked, and a missing type fails the
        // test.
        for (int i = 0; i < a.mAdapter.getCount(); i++) {
            if (a.mAdapter.tableViewModel.getRowViewModelForIndex(i).getRowType() == type) {
                // performItemClick with a null view still calls the list's OnItemClickListener
                // with that position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    /** Clicks a dialog's button; the dialog hands the click on through the main looper. */
    static void press(android.app.Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // If the looper were not idled, assertions made after press would still see the state from
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(int item) {
        // Reads the newest alert dialog, so it must be called right after the row click that
        // opened it. item is a zero-based position in the answer list.
        ListView answers = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
        answers.performItemClick(null, item, item);
    }

    static AttackInputActivity openInputFromDashboard(DashboardActivity dashboard) {
        // The + menu item must report the click as handled and start the input screen.
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.action_add));
        return follow(dashboard, AttackInputActivity.class);
    }

    /** Stores an attack as a finished input would. */
    static Attack store(DateTime date, int intensity, String medication) {
        // start and finish bracket the write, and the attack is created and filled in between
        // them. Tests keep the returned object to read edits that were later made through the
        // screens.
        DatabaseManager.start();
        Attack a = DatabaseManager.createAttack();
        a.realmSet$date(date.toDate());
        a.realmSet$intensityValue(intensity);
        // The bracketed suffix is not part of the name: a stored "Ibu[1]" reads back from
        // getMedication as "Ibu" in the rollback test.
        a.setMedication(medication);
        DatabaseManager.finish();
        return a;
    }

    @Test
    public void attackEnteredFromTheDashboardIsStoredWithEverything() {
        // An earlier attack with medication gives the medication screen a previous entry to offer
        // as a suggestion.
        store(DateTime.now().minusDays(20), 1, "Sumatriptan[1]");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        AttackInputActivity input = openInputFromDashboard(dashboard);

        // Midnight of the day two days back, so that the picked date equals the stored date
        // asserted below.
        DateTime day = DateTime.now().minusDays(2).withTimeAtStartOfDay();
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_DATE);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        // DatePicker months are zero-based and Joda's are one-based, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // The picked positions map to the values asserted at the end. Type 1 gives TENSIONTYPE,
        // intensity 3 gives STRONG, duration 5 is stored as 6, and the work, home and free-time
        // answers 1, 2 and 3 give UP_TO_49, MORE_THAN_50 and NOT_POSSIBLE.
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_TYPE);
        pick(1);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_INTENSITY);
        pick(3);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_DURATION);
        pick(5);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_GDBK_WORK);
        pick(1);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_GDBK_HOME);
        pick(2);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_GDBK_FREETIME);
        pick(3);
        // Aura and nausea are toggled by a plain click with no dialog. Sickness and activity stay
        // unset, as asserted below.
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_AURA);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_NAUSEA);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_REMARKS);
        AlertDialog remarks = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) remarks.findViewById(R.id.editText)).setText(" Menstruation ");
        press(remarks, DialogInterface.BUTTON_POSITIVE);

        // acute medication: a suggestion, two typed, one deleted, one not counting for 10/20
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION);
        AcuteMedicationInputActivity meds = follow(input, AcuteMedicationInputActivity.class);
        AutoCompleteTextView field = meds.findViewById(R.id.textInput);
        assertEquals("Sumatriptan", field.getAdapter().getItem(0)); // the latest used come first
        field.setText("Sumatriptan");
        // Calling the listener directly takes the first suggestion as if the user had picked it
        // from the dropdown.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        for (String typed : new String[] {"Aspirin", "Tee"}) {
            field.setText(typed);
            // The done action adds the typed text as a new entry, as the keyboard's done key
            // would.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        ListView list = meds.findViewById(R.id.listView);
        // The suggestion plus the two typed names.
        assertEquals(3, list.getAdapter().getCount());
        // The newest entry is listed first, and its icon button deletes it, which moves "Aspirin"
        // up to position 0 for the click below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon_button).performClick(); // "Tee"
        list.performItemClick(null, 0, 0); // "Aspirin" counts not for 10/20
        // The up item closes the medication screen with its result, which back then hands to the
        // input screen.
        assertTrue(shadowOf(meds).clickMenuItem(android.R.id.home));
        back(input, meds);

        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION_EFFECT);
        pick(3);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE);
        back(dashboard, input);
        // A newly entered attack ends with RESULT_MODIFIED. An edit from the calendar ends with
        // RESULT_OK instead, as a later test checks.
        assertEquals(ParentActivity.RESULT_MODIFIED, shadowOf(input).getResultCode());

        Realm.init(RuntimeEnvironment.getApplication()); // read back as the next start would
        ArrayList<Attack> stored = Attack.getAttacksForDay(day);
        assertEquals(1, stored.size());
        Attack a = stored.get(0);
        assertEquals(day.toDate(), a.getDate());
        assertEquals(MigraineType.TENSIONTYPE, a.type());
        assertEquals(Intensity.STRONG, a.intensity());
        assertEquals(6, a.realmGet$duration());
        assertEquals(GdbkType.UP_TO_49, a.gdbkWork());
        assertEquals(GdbkType.MORE_THAN_50, a.gdbkHome());
        assertEquals(GdbkType.NOT_POSSIBLE, a.gdbkFreetime());
        assertTrue(a.isAura() && a.isNausea() && !a.isSickness() && !a.isActivity());
        // The spaces around the typed remark are trimmed on saving.
        assertEquals("Menstruation", a.getRemarks());
        // The deleted "Tee" is gone, and the two remaining names are joined with a comma.
        assertEquals("Aspirin, Sumatriptan", a.getMedication());
        assertFalse(a.medicationArray().get(0).countsFor10_20);
        assertTrue(a.hasMedication());
        assertEquals(MedicationEffect.GOOD, a.medicationEffect());
    }

    @Test
    public void aSecondAttackOnTheSameDayIsRefused() {
        // Save is pressed without picking a date, so the input's default date lands on the same
        // day as this stored attack.
        store(DateTime.now(), 2, null);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        AttackInputActivity input = openInputFromDashboard(dashboard);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE);

        // The save is refused: the screen stays open and shows the double-entry warning.
        assertFalse(input.isFinishing());
        assertEquals(input.getString(R.string.settings_double_entry_warning_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        input.onBackPressed();
        // Backing out without saving leaves only the seeded attack.
        assertEquals(1, Attack.getAllAttacks().size());
    }

    @Test
    public void theTenthMedicationDayIn30DaysWarnsBeforeSaving() {
        // One attack with medication on each of the last nine days, so today's entry is the tenth
        // medication day within 30 days.
        for (int d = 1; d <= 9; d++) {
            store(DateTime.now().minusDays(d), 1, "Ibu[1]");
        }
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        AttackInputActivity input = openInputFromDashboard(dashboard);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION);
        AcuteMedicationInputActivity meds = follow(input, AcuteMedicationInputActivity.class);
        AutoCompleteTextView field = meds.findViewById(R.id.textInput);
        field.setText("Ibu");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(meds).clickMenuItem(android.R.id.home);
        back(input, meds);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE);

        assertFalse(input.isFinishing());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The warning text carries the count in a %d placeholder, here 10.
        assertEquals(input.getString(R.string.settings_medicationwarning_text).replace("%d", "10"),
                shadowOf(warning).getMessage().toString());
        // Confirming the warning saves and finishes the screen, and the count then includes
        // today's attack.
        press(warning, DialogInterface.BUTTON_POSITIVE);
        assertTrue(input.isFinishing());
        assertEquals(10, Attack.getMedicationCountForLast30Days());
    }

    /** The calendar (CalendarTest opens it from the drawer) and the edit a tap on its first row opens. */
    static CalendarActivity calendar() {
        return Robolectric.buildActivity(CalendarActivity.class).setup().get();
    }

    static AttackInputActivity editFirst(CalendarActivity calendar) {
        ((ListView) calendar.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        return follow(calendar, AttackInputActivity.class);
    }

    @Test
    public void attackEditedFromTheCalendarIsSavedInPlace() {
        Attack stored = store(DateTime.now(), 1, null);
        CalendarActivity calendar = calendar();
        AttackInputActivity input = editFirst(calendar);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_INTENSITY);
        // Intensity answer 4 is SEVERE. The seeded value 1 reads back as MILD in the rollback
        // test.
        pick(4);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE);
        back(calendar, input);

        // An edit ends with RESULT_OK and updates the existing attack instead of adding a second
        // one.
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals(1, Attack.getAllAttacks().size());
        // stored is the same object the test wrote, so it shows the edit that was saved in place.
        assertEquals(Intensity.SEVERE, stored.intensity());
    }

    @Test
    public void attackDeletedFromItsMenuLeavesTheCalendarEmpty() {
        store(DateTime.now(), 3, "Ibu[1]");
        CalendarActivity calendar = calendar();
        AttackInputActivity input = editFirst(calendar);
        // The remove item finishes the input screen directly; back asserts this before handing the
        // result to the calendar.
        assertTrue(shadowOf(input).clickMenuItem(R.id.action_remove));
        back(calendar, input);

        assertEquals(0, Attack.getAllAttacks().size());
        assertEquals(2, calendar.mAdapter.getCount()); // spacer and "no entries" header
    }

    @Test
    public void closingAnEditAfterConfirmingRollsBackEveryChange() {
        Attack stored = store(DateTime.now(), 1, "Ibu[1]");
        CalendarActivity calendar = calendar();
        AttackInputActivity input = editFirst(calendar);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_INTENSITY);
        pick(4);
        clickRow(input, VIEW_MODEL_ROW_TYPES.ROW_INPUT_MEDICATION);
        AcuteMedicationInputActivity meds = follow(input, AcuteMedicationInputActivity.class);
        ListView list = meds.findViewById(R.id.listView);
        // Deletes the attack's only medication entry through its icon button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon_button).performClick();
        shadowOf(meds).clickMenuItem(android.R.id.home);
        back(input, meds);
        // The removal already shows on the stored attack before the edit is closed, so there is
        // something for the close to roll back.
        assertFalse(stored.hasAnyMedication());

        shadowOf(input).clickMenuItem(android.R.id.home);
        assertFalse(input.isFinishing()); // asks first
        // Confirming the question closes the edit without saving.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        back(calendar, input);

        // The edit ends with RESULT_CANCELED, and both the intensity and the removed medication
        // are back to their stored values.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());
        assertEquals(Intensity.MILD, stored.intensity());
        assertEquals("Ibu", stored.getMedication());
    }
}
