/*
 * Runs the HIT-6 questionnaire: one answer model per string in the question array, a list rebuilt
 * from those models after each answer, and a progress bar and text driven by the summed score.
 * Tapping a question row opens the answer dialog for that question. Tapping the save row schedules
 * the next HIT-6 notification, stores a dated score and calls save(). A hint on opening states
 * either that a new score is not due or, once only, the first-use information.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.Hit6QuestionModel;
import de.britevex.migraene_app.model.Hit6Score;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import java.util.ArrayList;
import java.util.Date;

public class Hit6Activity extends ParentInputActivity {
    private static final String TAG = "Hit6Activity";

    private ArrayList<Hit6QuestionModel> questions = new ArrayList<>();
    /**
     * The question whose answer dialog is open; the answer listener writes to it.
     */
    private Hit6QuestionModel currentModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midas);
        showCancelButton();

        // When a new score is not due, only that hint is shown; otherwise the first-use info is
        // shown once and then marked as seen so that it does not appear again.
        if (!Hit6Score.isNewScoreNecessary()) {
            showAlertView(getString(R.string.hint), getString(R.string.hit6_lastnew));
        } else {
            if (!SkConfig.getInstance().hasHit6InfoBeenShown()) {
                showAlertView(getString(R.string.hint), getString(R.string.hit6_firstinfo));
                SkConfig.getInstance().setHit6InfoBeenShown();
            }
        }

        setTitle(getString(R.string.hit6_title));

        String[] questionTexts = MigraineApplication.getContext().getResources().getStringArray(R.array.hit6_questions);

        for (int i = 0; i < questionTexts.length; i++) {
            Hit6QuestionModel model = new Hit6QuestionModel();
            model.question = questionTexts[i];
            questions.add(model);
        }

        setup();

        updateProgress();
    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getHit6TableViewModel(questions);
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TableViewModel.VIEW_MODEL_ROW_TYPES rowType = mAdapter.tableViewModel.getRowViewModelForIndex(position)
                        .getRowType();

                if (rowType == TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_INPUT_SAVE) {
                    ReminderManager.getInstance().a_scheduleHit6Notification(Hit6Activity.this);

                    Hit6Score score = DatabaseManager.createHit6Score();
                    score.realmSet$date(new Date());
                    // The score is the sum at the moment of saving, so unanswered questions count
                    // with whatever getScore returns for them.
                    score.realmSet$score(getScore());
                    save();
                } else {
                    // Question rows start at list position 1, so position 1 maps to
                    // questions.get(0).
                    currentModel = questions.get(position - 1);
                    showAnswerSelection();
                }
            }
        };
    }

    private void showAnswerSelection() {
        String[] answerList = MigraineApplication.getContext().getResources().getStringArray(R.array.hit6_answers);

        showDialog("Antwort", answerList, new AnswerClickListener());
    }

    private class AnswerClickListener extends BaseInputListener {
        @Override
        protected void changeValue(int value) {
            Hit6Activity.this.setHasChanges();
            currentModel.value = value;
            updateData();
            updateProgress();
        }
    }

    @Override
    protected void updateData() {
        // Rebuilds the whole table from questions instead of patching one row, so every answer
        // label reflects the current model values.
        mAdapter.tableViewModel = getTableViewModel();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDeleteItem() {

    }

    private int getScore() {
        int score = 0;

        for (int i = 0; i < questions.size(); i++) {
            score += questions.get(i).getScore();
        }

        return score;
    }

    private void updateProgress() {
        int score = getScore();

        ProgressBar progressBar = findViewById(R.id.progress);
        TextView textView = findViewById(R.id.textView);
        // The bar covers scores from 36 to 78 as 0 to 42, so a score of 50 shows as 14 of 42.
        progressBar.setMax(78 - 36);
        progressBar.setProgress(score - 36);
        textView.setText(Hit6QuestionModel.getStringForHit6Score(score, this));
        setColorInProgessBar(progressBar, Hit6QuestionModel.getColor(score));
    }
}
