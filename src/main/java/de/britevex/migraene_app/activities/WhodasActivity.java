package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.model.WhodasAnswer;
import de.britevex.migraene_app.model.WhodasScore;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import java.util.ArrayList;

/**
 * The twelve WHODAS questions; saving stores a WhodasScore with the answers.
 */
public class WhodasActivity extends ParentInputActivity {

    private static final String TAG = "WhodasActivity";
    /**
     * Rows before the first question in getWhodasTableViewModel: spacer, header, spacer.
     */
    private static final int FIRST_QUESTION_ROW = 3;

    private ArrayList<WhodasAnswer> answers = new ArrayList<>();
    private WhodasAnswer currentAnswer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reuses the Midas layout and hides its progress area.
        setContentView(R.layout.activity_midas);

        final FrameLayout progressLayout = findViewById(R.id.layout);
        progressLayout.setVisibility(View.GONE);
        showCancelButton();

        setTitle(R.string.whodas_title);

        if (!WhodasScore.isNewScoreNecessary())
            showAlertView(getString(R.string.hint), getString(R.string.whodas_lastnew));
        else if (!SkConfig.getInstance().hasWhodasInfoBeenShown()) {
            showAlertView(getString(R.string.hint), getString(R.string.whodas_firstinfo));
            SkConfig.getInstance().setWhodasInfoBeenShown();
        }

        // Every answer starts as NONE, as in a new WhodasScore.
        for (int i = 0; i < 12; i++) {
            WhodasAnswer answer = new WhodasAnswer();
            answer.value = WhodasAnswer.NONE;
            answers.add(answer);
        }
        setup();
    }

    @Override
    protected void onDeleteItem() {

    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getWhodasTableViewModel(answers);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter.tableViewModel.getRowViewModelForIndex(position).getRowType() == TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE) {
                    ReminderManager.getInstance().a_scheduleWhodasNotification(WhodasActivity.this);
                    WhodasScore score = DatabaseManager.createWhodasScore();
                    score.setAnswers(answers);
                    save();
                    return;
                }
                int index = position - FIRST_QUESTION_ROW;
                if (index >= 0 && index < answers.size()) {
                    currentAnswer = answers.get(index);
                    showDialog("Antwort", WhodasAnswer.getAnswers(), new AnswerClickListener());
                }
            }
        };
    }

    private class AnswerClickListener extends BaseInputListener {
        @Override
        protected void changeValue(int position) {
            setHasChanges();
            // Entry i of WhodasAnswer.getAnswers() describes value i+1.
            currentAnswer.value = position + 1;
        }
    }

    @Override
    protected void updateData() {
        mAdapter.tableViewModel = getTableViewModel();
        mAdapter.notifyDataSetChanged();
    }
}
