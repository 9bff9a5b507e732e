/*
 * Edits the relaxation reminder in a list whose rows come from a TableViewModel built on
 * relaxationReminder. Tapping the mode, time or date row opens a chooser or picker. Each callback
 * writes into the reminder and calls reload, which rebuilds the model and refreshes the list. When
 * the screen stops, the reminder syncs with the settings and the relax notification is cancelled
 * and scheduled again.
 */
package de.britevex.migraene_app.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TimePicker;


import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.RelaxationReminder;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import java.util.Calendar;

import org.joda.time.DateTime;

public class RelaxationSettingsActivity extends ParentListViewActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "RelaxationSettings";

    /**
     * This one reminder object is shared by the list model, the picker callbacks and onStop.
     */
    private RelaxationReminder relaxationReminder = new RelaxationReminder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relaxation_settings);
        showCancelButton();
        getSupportActionBar().setTitle(getString(R.string.relaxation_settings_title));

        setup();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop, including when the screen is left for another one, so the schedule
        // follows the latest edits.
        relaxationReminder.syncWithSettings();
        ReminderManager manager = ReminderManager.getInstance();
        // The existing relax notification is cancelled before a new one is scheduled from the
        // synced reminder.
        manager.cancelNotification(this, ReminderManager.ReminderType.RELAX);
        manager.a_scheduleRelaxNotification(this);
    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getRelaxationSettingsTableViewModel(relaxationReminder);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A null row type, or any type other than the three relax rows, does nothing.
                TableViewModel.VIEW_MODEL_ROW_TYPES rowType = mAdapter.tableViewModel.getRowViewModelForIndex(position).getRowType();
                if (rowType != null) {
                    switch (rowType) {
                        case ROW_RELAX_MODE:
                            showModeSelection();
                            break;
                        case ROW_RELAX_TIME:
                            // The time picker opens at the stored hour and minute, in 24-hour
                            // format.
                            int hour = relaxationReminder.getHour();
                            int minute = relaxationReminder.getMinute();
                            new TimePickerDialog(RelaxationSettingsActivity.this, RelaxationSettingsActivity.this, hour, minute, true).show();
                            break;
                        case ROW_RELAX_DATE:
                            // The date picker opens on today's date, not on the stored start date.
                            final Calendar calendar = Calendar.getInstance();
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int month = calendar.get(Calendar.MONTH);
                            int year = calendar.get(Calendar.YEAR);
                            new DatePickerDialog(RelaxationSettingsActivity.this, RelaxationSettingsActivity.this, year, month, day).show();
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at 0 and Joda months start at 1: picking March arrives as 2 and
        // becomes 3. The time is midnight.
        DateTime startDate = new DateTime(year, month + 1, dayOfMonth, 0, 0);
        relaxationReminder.setStartDate(startDate.toDate());
        reload();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The date part is fixed, and only the picked hour and minute vary.
        DateTime time = new DateTime(2017, 1, 1, hourOfDay, minute);
        relaxationReminder.setTime(time.toDate());
        reload();
    }

    private void showModeSelection() {
        showDialog(getString(R.string.relaxation_settings_repeat), relaxationReminder.getModeStrings(), new ModeClickListener());
    }

    /**
     * The model is rebuilt from the reminder, because the adapter holds its own model reference.
     */
    private void reload() {
        mAdapter.tableViewModel = getTableViewModel();
        mAdapter.notifyDataSetChanged();
    }

    private class ModeClickListener extends ParentActivity.BaseInputListener {
        @Override
        protected void changeValue(int which) {
            // The index tapped in the mode list is used directly as the mode number. Going from 0
            // to 2 resets the date; going from 2 to 0, or picking 0 again, does not.
            int prevMode = relaxationReminder.getMode();
            int newMode = which;

            relaxationReminder.setMode(newMode);
            // leaving mode 0 resets the start date
            if (which != prevMode && prevMode == 0)  {
                relaxationReminder.setDateToDefault();
            }
            reload();
        }
    }
}
