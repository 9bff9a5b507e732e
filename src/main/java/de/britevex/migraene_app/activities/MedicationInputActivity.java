package de.britevex.migraene_app.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.Medication;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * Input of one prophylaxis medication: name with suggestions, from and to dates. The medication
 * comes from MedicationListActivity.sharedMedication or is newly created. The text input row
 * reports picked suggestions and typing to this activity.
 */
public class MedicationInputActivity extends ParentInputActivity
        implements AdapterView.OnItemClickListener, TextWatcher, DatePickerDialog.OnDateSetListener {

    private static final String TAG = "MedicationInput";
    /**
     * Row positions in getMedicationInputTableViewModel, whose rows carry no row type.
     */
    private static final int ROW_FROM = 3;
    private static final int ROW_TO = 4;
    private static final int ROW_SAVE = 5;

    private Medication medication;
    private boolean pickingFromDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        medication = MedicationListActivity.sharedMedication;
        MedicationListActivity.sharedMedication = null;
        if (medication == null) {
            medication = DatabaseManager.createMedication();
            setNewObject(true);
        }
        setContentView(R.layout.activity_list);
        setTitle(getString(R.string.medication_input_screen_title));
        showCancelButton();
        setup();
    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getMedicationInputTableViewModel(medication);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == ROW_FROM || position == ROW_TO) {
                    pickingFromDate = position == ROW_FROM;
                    DateTime date = new DateTime(pickingFromDate ? medication.getFromDate() : medication.getToDate());
                    // DatePicker months are 0-based and Joda months 1-based.
                    new DatePickerDialog(MedicationInputActivity.this, MedicationInputActivity.this,
                            date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
                } else if (position == ROW_SAVE) {
                    save();
                }
            }
        };
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        setHasChanges();
        Date date = new DateTime(year, month + 1, dayOfMonth, 0, 0).toDate();
        if (pickingFromDate)
            medication.setFromDate(date);
        else
            medication.setToDate(date);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A suggestion picked in the name field.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setHasChanges();
        medication.setMedication(parent.getItemAtPosition(position).toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        setHasChanges();
        medication.setMedication(s.toString().trim());
    }

    @Override
    protected void onDeleteItem() {
        medication.deleteFromRealm();
    }
}
