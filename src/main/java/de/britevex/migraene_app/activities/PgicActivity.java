/*
 * Collects one PGIC rating on the MIDAS layout with its progress area hidden. Tapping an answer
 * row stores its answerId and rebuilds the table model from that value. Tapping the save row
 * schedules a reminder, stores a PgicScore dated now and commits. setNewObject is never called, so
 * the base class treats the record as existing: save reports RESULT_OK and the remove menu is
 * shown.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.PgicScore;
import de.britevex.migraene_app.model.ViewModel.RowViewModel;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.model.ViewModel.YesNoRowViewModel;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import java.util.Date;

public class PgicActivity extends ParentInputActivity{

    private static final String TAG = "PgicActivity";
    /**
     * -1 means no answer has been chosen. Saving in that state stores a score of 0; answerId 2,
     * for example, stores 3.
     */
    private int selectedValue = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midas);

        final FrameLayout progressLayout = findViewById(R.id.layout);
        progressLayout.setVisibility(View.GONE);
        showCancelButton();

        setTitle(R.string.pgic_short_title);

        if(!PgicScore.isNewScoreNecessary())
            showAlertView(getString(R.string.hint), getString(R.string.pgic_lastnew));
        else if (!SkConfig.getInstance().hasPgicInfoBeenShown()) {
            showAlertView(getString(R.string.hint), getString(R.string.pgic_firstinfo));
            SkConfig.getInstance().setPgicInfoBeenShown();
        }
        setup();
    }

    @Override
    protected void onDeleteItem() {

    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getPgicTableViewModel(selectedValue);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick" + position);

                RowViewModel rowViewModel = mAdapter.tableViewModel.getRowViewModelForIndex(position);

                // The save row is checked first because every other row is cast to
                // YesNoRowViewModel; any other row type would throw ClassCastException.
                if (rowViewModel.getRowType() == TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE){
                    ReminderManager.getInstance().a_schedulePgicNotification(PgicActivity.this);
                    //save
                    PgicScore score = DatabaseManager.createPgicScore();
                    score.realmSet$date(new Date());
                    score.realmSet$score(selectedValue+1);
                    save();
                    return;
                }

                YesNoRowViewModel itemAtPosition = (YesNoRowViewModel) parent.getItemAtPosition(position);
                itemAtPosition.checked = !(itemAtPosition).checked;
                // The model is rebuilt from selectedValue, so the displayed selection follows
                // selectedValue.
                selectedValue = itemAtPosition.answerId;

                mAdapter.tableViewModel = getTableViewModel();

                mAdapter.notifyDataSetChanged();
            }
        };
    }



}
