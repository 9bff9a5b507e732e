/*
 * Lets the user pick a yearly or monthly evaluation, the year and, for monthly, the month, from a
 * list, then opens the matching evaluation. A row tap is routed by its row type to a selection
 * dialog or to the evaluation itself. Each dialog's listener writes the choice into mType, mYear
 * or mMonth and updates the label of a fixed adapter row. Switching to monthly inserts the month
 * row after the year row, and switching back removes it. openEvaluation reads the three fields as
 * they stand when it is called.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.model.ViewModel.TwoLabelRowViewModel;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class EvaluationActivity extends ParentListViewActivity {
    private static final String TAG = "EvaluationActivity";

    /**
     * Index into mTypeList; 0 selects the yearly evaluation and any other value the monthly one.
     */
    private int mType = 0;
    private int mYear = 0;
    /**
     * Zero-based so that it can index mMonthList directly; openEvaluation adds 1 back for the
     * calendar month.
     */
    private int mMonth = 0;
    private String[] mMonthList = new String[]{"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli",
            "August", "September", "Oktober", "November", "Dezember"};
    private String[] mTypeList = new String[]{"Jährlich", "Monatlich"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        setTitle(getString(R.string.evaluation_title));

        DateTime now = new DateTime();
        // Joda months run from 1 to 12, so March gives 3 - 1 = 2, which is "März" in mMonthList.
        mMonth = now.getMonthOfYear() - 1;
        mYear = now.getYear();

        setup();
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TableViewModel.VIEW_MODEL_ROW_TYPES rowType = mAdapter.tableViewModel.getRowViewModelForIndex(position)
                        .getRowType();

                // Rows without a type do nothing when tapped.
                if (rowType != null) {
                    switch (rowType) {
                        case ROW_EVALUATION_TIMEFRAME:
                            showTimeframeSelection();
                            break;
                        case ROW_EVALUATION_YEAR:
                            showYearSelection();
                            break;
                        case ROW_EVALUATION_MONTH:
                            showMonthSelection();
                            break;
                        case ROW_EVALUATION_EVALUATE:
                            openEvaluation();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    private void showTimeframeSelection() {
        showDialog("Auswertung", mTypeList, new TimeframeClickListener());
    }

    private void showYearSelection() {
        DateTime now = new DateTime();
        ArrayList<String> yearList = new ArrayList<>();

        // Offers the current year and the three before it, newest first; if the current year is Y,
        // the list is Y, Y-1, Y-2, Y-3.
        for (int i = now.getYear(); i > now.getYear() - 4; i--) {
            yearList.add("" + i);
        }

        showDialog("Auswertung", yearList.toArray(new String[0]), new YearClickListener());
    }

    private void showMonthSelection() {
        showDialog("Auswertung", mMonthList, new MonthClickListener());
    }

    private class TimeframeClickListener extends BaseInputListener {
        protected void changeValue(int value) {
            // Adapter position 1 is treated as the timeframe row, so the row order must not
            // change.
            TwoLabelRowViewModel rowViewModel = (TwoLabelRowViewModel) mAdapter.getItem(1);
            int oldType = mType;
            mType = value;
            // The month row is added or removed only on an actual change, so picking the same type
            // twice never adds a second month row.
            if (oldType != mType) {
                rowViewModel.label2 = mTypeList[mType];
                changeTableViewModel();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private class YearClickListener extends BaseInputListener {
        protected void changeValue(int value) {
            TwoLabelRowViewModel rowViewModel = (TwoLabelRowViewModel) mAdapter.getItem(2);
            // Turns the dialog position back into a year: position 2 gives the current year minus
            // 2, matching the list built in showYearSelection.
            mYear = DateTime.now().getYear() - value;
            rowViewModel.label2 = "" + mYear;
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MonthClickListener extends BaseInputListener {
        protected void changeValue(int value) {
            TwoLabelRowViewModel rowViewModel = (TwoLabelRowViewModel) mAdapter.getItem(3);
            mMonth = value;
            rowViewModel.label2 = mMonthList[mMonth];
            mAdapter.notifyDataSetChanged();
        }
    }

    private void changeTableViewModel() {
        if (mType == 0) {
            mAdapter.tableViewModel.removeFirstRowWithType(TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_EVALUATION_MONTH);
        } else {
            TwoLabelRowViewModel rowViewModel = new TwoLabelRowViewModel("Monat", mMonthList[mMonth],
                    TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_EVALUATION_MONTH);

            // Inserts the new month row after the year row, which is why MonthClickListener can
            // address it as adapter position 3.
            mAdapter.tableViewModel.append(rowViewModel, TableViewModel.VIEW_MODEL_ROW_TYPES.ROW_EVALUATION_YEAR);
        }
    }

    @Override
    protected TableViewModel getTableViewModel() {
        // The initial rows show the first type and the current year, which agree with mType 0 and
        // the mYear set in onCreate.
        return TableViewModel.getEvaluationTableViewModel(mTypeList[0], "" + DateTime.now().getYear());
    }

    private void openEvaluation() {
        if (mType == 0) {
            showEvaluationForYear(mYear);
        } else {
            showEvaluationForYearAndMonth(mYear, mMonth + 1, mMonthList[mMonth]);
        }
    }
}
