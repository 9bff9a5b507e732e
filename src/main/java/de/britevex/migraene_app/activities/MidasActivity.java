/*
 * Runs the MIDAS questionnaire: it creates a new MidasScore record, writes the answers from five
 * list rows into it, and shows their sum on a progress bar with a grade text and colour. The
 * parent's onCreate opens the database transaction that holds the score. Row edits arrive through
 * onChange, which marks unsaved changes, redraws the list and recalculates the total. Tapping row
 * 6 schedules a reminder and saves.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.MidasScore;
import de.britevex.migraene_app.model.ViewModel.MidasRowViewModel;
import de.britevex.migraene_app.model.ViewModel.RowViewModel;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.SkMidasOnChangeListener;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import org.joda.time.DateTime;

public class MidasActivity extends ParentInputActivity implements SkMidasOnChangeListener{

    private static final String TAG = "MidasActivity";

    private MidasScore mMidasScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midas);

        showCancelButton();

        // If a new score is not yet due, the hint puts the day count in place of "%d". Otherwise
        // the first-time info is shown at most once, because SkConfig records that it was shown.
        if(!MidasScore.isNewMidasScoreNecessary())
            showAlertView(getString(R.string.hint), getString(R.string.midas_lastmidasnew).replace("%d", MidasScore.daysBetweenLastMidas()+""));
        else if (!SkConfig.getInstance().hasMidasInfoBeenShown()) {
            showAlertView(getString(R.string.hint), getString(R.string.midas_firstinfo));
            SkConfig.getInstance().setMidasInfoBeenShown();
        }

        setTitle(getString(R.string.midas_title));

        // The score must exist before updateProgress, which writes the row values into it.
        mMidasScore = DatabaseManager.createMidasScore();
        setNewObject(true);
        // setup creates mAdapter, and updateProgress reads mAdapter, so this order is required.
        setup();
        updateProgress();
    }

    /**
     * Left empty, so no timer or reminder is removed before deletion.
     */
    @Override
    protected void onDeleteItem() {

    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getMidasTableViewModel(this);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // The reminder time is three months from now at 18:00. Only the hour and
                    // minute are replaced, so seconds and milliseconds keep their current values.
                    case 6://reminder
                        //set it in 3 month, evening
                        DateTime reminderTime = DateTime.now().plusMonths(3).withHourOfDay(18).withMinuteOfHour(0);
                        SkConfig.getInstance().setMidasReminderDate(reminderTime.toDate());
                        ReminderManager.getInstance().a_scheduleMidasNotification(MidasActivity.this);

                        // Commits the transaction that holds mMidasScore and closes the screen.
                        MidasActivity.this.save();
                        break;

                }
            }
        };
    }

    @Override
    public void onChange(MidasRowViewModel element) {
        setHasChanges();
        mAdapter.notifyDataSetChanged();
        updateProgress();
    }

    /**
     * Visits indices 1 through count-2, so the first and last rows are skipped. Indices 1 to 5 map
     * onto the five score fields, and any other MidasRowViewModel in range only adds to the total.
     * For example, values 3, 1, 0, 2 and 1 give a total of 7, so the bar shows 7 of 30.
     */
    private void updateProgress() {
        int total = 0;

        for (int i = 1; i < mAdapter.getCount()-1; i++) {
            RowViewModel rowViewModel = mAdapter.tableViewModel.getRowViewModelForIndex(i);
            if(rowViewModel instanceof MidasRowViewModel) {
                int value = (((MidasRowViewModel) rowViewModel).getValue());

                switch (i){
                    case 1: mMidasScore.realmSet$workDays(value); break;
                    case 2: mMidasScore.realmSet$workHalfDays(value); break;
                    case 3: mMidasScore.realmSet$houseWorkDays(value); break;
                    case 4: mMidasScore.realmSet$houseWorkHalfDays(value); break;
                    case 5: mMidasScore.realmSet$socialDays(value); break;
                }

                total += value;
            }
        }

        // update progressbar + textview
        ProgressBar progressBar = findViewById(R.id.progress);
        TextView textView = findViewById(R.id.textView);

        // The bar's range is fixed at 30; a larger total just shows a full bar.
        progressBar.setMax(30);
        progressBar.setProgress(total);
        textView.setText(MidasScore.getMidasGradeDescriptionString(total));

        setColorInProgessBar(progressBar, MidasScore.getColor(total));
    }



}
