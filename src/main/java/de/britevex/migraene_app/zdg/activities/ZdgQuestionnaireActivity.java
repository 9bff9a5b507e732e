/*
 * Shows a survey as a list of answer rows and submits the checked answers. Rows come from
 * TableViewModel.getZdgSurveyViewModel. Question ids 0 to numberOfQuestions − 1 are the survey
 * questions, counted from the zdg_questions array, and id numberOfQuestions is the privacy
 * question. Tapping an answer toggles it and, for single-choice questions, unchecks the other
 * answers to that question. Tapping the save row checks the survey questions and then the privacy
 * question, sends the answers as a JSON array, and closes the screen.
 */
package de.britevex.migraene_app.zdg.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.R;
import de.britevex.migraene_app.activities.ParentListViewActivity;
import de.britevex.migraene_app.model.ViewModel.RowViewModel;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.model.ViewModel.YesNoRowViewModel;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;
import de.britevex.migraene_app.zdg.utilities.ZdgQuestionnaireManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZdgQuestionnaireActivity extends ParentListViewActivity {

    private static final String TAG = "QuestionnaireActivity";

    /**
     * Count of survey questions, set in onCreate. It is also the id of the privacy question, which
     * follows the last survey question.
     */
    private int numberOfQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zdg_questionnaire);
        setTitle(R.string.zdg_questionnaire_title);

        // Opening the survey cancels the survey notification if one is still shown.
        ReminderManager.getInstance().cancelVisibleSurveyNotification(this);

        setup();

        String[] questions = MigraineApplication.getContext().getResources().getStringArray(R.array.zdg_questions);
        numberOfQuestions = questions.length;

    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows that have a row type are actions. Only rows without one are treated as
                // answers, and only when they are YesNoRowViewModel.
                TableViewModel.VIEW_MODEL_ROW_TYPES rowType = mAdapter.tableViewModel.getRowViewModelForIndex(position).getRowType();
                if (rowType != null) {
                    // Row types other than these two are ignored.
                    switch (rowType) {
                        case ROW_INPUT_SAVE:
                            Log.d(TAG, "onItemClick: SAVE");
                            sendSurvey();
                            break;
                        case ROW_ZDG_QUESTIONNAIRE_PRIVACY_LINK:
                            openUrl(getString(R.string.settings_privacy_title), "file:///android_asset/html/privacy.html");
                    }
                } else {
                    RowViewModel rowViewModel = (RowViewModel) adapterView.getItemAtPosition(position);
                    if (rowViewModel instanceof YesNoRowViewModel) {
                        YesNoRowViewModel yesNo = (YesNoRowViewModel) rowViewModel;
                        Log.d(TAG, "onItemClick: " + position + " " + yesNo.questionId + " " + yesNo.answerId);

                        // The answer is flipped first and checkAnswers then clears the other
                        // answers. The adapter then redraws every row, so both the new mark and
                        // the cleared ones appear.
                        yesNo.checked = !yesNo.checked;

                        checkAnswers(yesNo);

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getZdgSurveyViewModel();
    }

    /**
     * Keeps at most one checked answer for a single-choice question. When one of its answers
     * becomes checked, every other answer to the same question with a different answerId is
     * unchecked. Unchecking, and multiple-choice questions, change nothing else. Example: answers
     * 0 and 1 of question 3 with 0 checked; tapping 1 checks 1 and clears 0.
     */
    private void checkAnswers(YesNoRowViewModel viewModel) {
        // Check single choice question
        if (viewModel.checked) {
            if (!viewModel.multipleChoice) {
                ArrayList<YesNoRowViewModel> answers = getAnswersForQuestion(viewModel.questionId);

                for (int i = 0; i < answers.size(); i++) {
                    YesNoRowViewModel answer = answers.get(i);
                    if (answer.answerId != viewModel.answerId) {
                        answer.checked = false;
                    }
                }
            }
        }
    }

    /**
     * Makes one pass over all adapter rows and returns every answer to the question, checked or
     * not.
     */
    private ArrayList<YesNoRowViewModel> getAnswersForQuestion(int questionId) {
        ArrayList<YesNoRowViewModel> answers = new ArrayList<>();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            RowViewModel viewModel = (RowViewModel) mAdapter.getItem(i);
            if (viewModel instanceof YesNoRowViewModel) {
                YesNoRowViewModel yesNo = (YesNoRowViewModel) viewModel;
                if (yesNo.questionId == questionId) {
                    answers.add(yesNo);
                }
            }
        }

        return answers;
    }

    /**
     * Same pass as getAnswersForQuestion but keeps only checked answers, so an empty list means
     * the question is unanswered.
     */
    private ArrayList<YesNoRowViewModel> getAnsweredItemsForQuestion(int questionId) {
        ArrayList<YesNoRowViewModel> answers = new ArrayList<>();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            RowViewModel viewModel = (RowViewModel) mAdapter.getItem(i);
            if (viewModel instanceof YesNoRowViewModel) {
                YesNoRowViewModel yesNo = (YesNoRowViewModel) viewModel;
                if (yesNo.questionId == questionId && yesNo.checked) {
                    answers.add(yesNo);
                }
            }
        }

        return answers;
    }

    /**
     * Needs at least one checked answer for every id from 0 to numberOfQuestions − 1. With zero
     * questions it returns true.
     */
    private boolean allQuestionAnswered() {
        for (int i = 0; i < numberOfQuestions; i++) {
            ArrayList<YesNoRowViewModel> answered = getAnsweredItemsForQuestion(i);
            if (answered.size() <= 0) {
                return false;
            }
        }

        return true;
    }

    private boolean privacyQuestionAnswered() {
        ArrayList<YesNoRowViewModel> answered = getAnsweredItemsForQuestion(numberOfQuestions);
        return answered.size() > 0;
    }

    private void sendSurvey() {
        // The survey questions are checked before the privacy question, so only the first missing
        // part is reported.
        if (!allQuestionAnswered()) {
            Utils.showDialogWithOk(getString(R.string.hint), getString(R.string.zdg_questionnaire_invalid_answers), this);
        } else if (!privacyQuestionAnswered()) {
            Utils.showDialogWithOk(getString(R.string.hint), getString(R.string.zdg_questionnaire_privacy_missing), this);
        } else {
            try {
                JSONArray rootArray = new JSONArray();
                // Builds one object per checked answer, so a multiple-choice question with two
                // checked answers yields two objects with the same questionId, e.g.
                // {"questionId":2,"answer":<label>,"index":1}. The privacy answer is left out
                // because the loop stops before id numberOfQuestions.
                for (int i = 0; i < numberOfQuestions; i++) {
                    ArrayList<YesNoRowViewModel> answered = getAnsweredItemsForQuestion(i);

                    for (int n = 0; n < answered.size(); n++) {
                        YesNoRowViewModel answer = answered.get(n);

                        JSONObject answerObject = new JSONObject();
                        answerObject.put("questionId", i);
                        answerObject.put("answer", answer.label);
                        answerObject.put("index", answer.answerId);

                        rootArray.put(answerObject);
                    }
                }

                Log.d(TAG, "sendSurvey: \n" + rootArray);
                ZdgQuestionnaireManager.trackSurvey(rootArray);
                finish();

            } catch (JSONException ignored) {
            }
        }
    }
}
