package de.britevex.migraene_app.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.MedicationReminder;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * Edits the medication reminder's interval, time and start date as table rows, and reschedules
 * the reminder when the screen stops.
 */
public class MedicationReminderSettingsActivity extends ParentListViewActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "MedicationSettings";

    /**
     * Reads and writes the settings in SkConfig directly.
     */
    private MedicationReminder medicationReminder = new MedicationReminder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relaxation_settings);
        showCancelButton();
        setTitle(getString(R.string.settings_medication));

        setup();
    }

    @Override
    protected void onStop() {
        super.onStop();

        ReminderManager manager = ReminderManager.getInstance();
        manager.cancelNotification(this, ReminderManager.ReminderType.MEDICATION);
        manager.a_scheduleMedicationReminderNotification(this);
    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getMedicationSettingsTableViewModel(medicationReminder);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TableViewModel.VIEW_MODEL_ROW_TYPES rowType = mAdapter.tableViewModel.getRowViewModelForIndex(position).getRowType();
                if (rowType != null) {
                    switch (rowType) {
                        case ROW_RELAX_MODE:
                            showDialog(getString(R.string.medication_settings_repeat), medicationReminder.getModeStrings(), new ModeClickListener());
                            break;
                        case ROW_RELAX_TIME:
                            new TimePickerDialog(MedicationReminderSettingsActivity.this, MedicationReminderSettingsActivity.this,
                                    medicationReminder.getHour(), medicationReminder.getMinute(), true).show();
                            break;
                        case ROW_RELAX_DATE:
                            final Calendar calendar = Calendar.getInstance();
                            new DatePickerDialog(MedicationReminderSettingsActivity.this, MedicationReminderSettingsActivity.this,
                                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are 0-based and Joda months 1-based.
        medicationReminder.setStartDate(new DateTime(year, month + 1, dayOfMonth, 0, 0).toDate());
        reload();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        medicationReminder.setTime(new DateTime(2017, 1, 1, hourOfDay, minute).toDate());
        reload();
    }

    private void reload() {
        mAdapter.tableViewModel = getTableViewModel();
        mAdapter.notifyDataSetChanged();
    }

    private class ModeClickListener extends ParentActivity.BaseInputListener {
        @Override
        protected void changeValue(int which) {
            int prevMode = medicationReminder.getMode();
            medicationReminder.setMode(which);
            // leaving "never" starts the reminder from now
            if (prevMode == 0 && medicationReminder.getMode() != 0) {
                medicationReminder.setDateToDefault();
            }
            reload();
        }
    }
}
