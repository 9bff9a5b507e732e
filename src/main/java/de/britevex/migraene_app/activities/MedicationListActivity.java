package de.britevex.migraene_app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Medication;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;

import java.util.ArrayList;

/**
 * The prophylaxis medications, oldest first; add and tap open the medication input.
 */
public class MedicationListActivity extends ParentListViewActivity {

    private static final String TAG = "MedicationListActivity";

    /**
     * Hands the tapped medication to MedicationInputActivity, as CalendarActivity.sharedAttack does
     * for attacks; null opens a new one.
     */
    public static Medication sharedMedication;
    private ArrayList<Medication> mMedications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A drawer screen with a list, as the settings screen is.
        setContentView(R.layout.activity_settings);
        setTitle(getString(R.string.medication_list_title));

        mMedications = Medication.getAllMedicationsSorted();
        setup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.medication_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            showMedication(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getMedicationListTableViewModel(mMedications);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header; row n shows mMedications[n-1].
                if (position > 0 && position <= mMedications.size()) {
                    showMedication(mMedications.get(position - 1));
                }
            }
        };
    }

    private void showMedication(Medication medication) {
        sharedMedication = medication;
        Intent intent = new Intent(this, MedicationInputActivity.class);
        startActivityForResult(intent, ACTIVITY_SCREEN_MEDICATION_INPUT);
    }

    @Override
    protected void updateData() {
        mMedications = Medication.getAllMedicationsSorted();
        mAdapter.tableViewModel = getTableViewModel();
        mAdapter.notifyDataSetChanged();
    }
}
