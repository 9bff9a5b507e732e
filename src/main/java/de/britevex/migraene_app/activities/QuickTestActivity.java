/*
 * A self-test list of yes/no questions split into groups, each followed by a two-label result row.
 * Every tap on a question toggles it and recounts every group. It extends ParentListViewActivity
 * directly, so no database transaction or confirmation dialog is involved.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.ViewModel.RowViewModel;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.model.ViewModel.TwoLabelRowViewModel;
import de.britevex.migraene_app.model.ViewModel.YesNoRowViewModel;

public class QuickTestActivity extends ParentListViewActivity {

    private static final String TAG = "QuickTestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quicktest);
        setTitle(R.string.quicktest_label_header);

        setup();
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowViewModel itemAtPosition = (RowViewModel) parent.getItemAtPosition(position);

                // Taps on result rows or other row types are ignored.
                if (!(itemAtPosition instanceof YesNoRowViewModel))
                    return;

                ((YesNoRowViewModel) itemAtPosition).checked = !((YesNoRowViewModel) itemAtPosition).checked;


                // The recount runs before the redraw, so the result labels show the new state.
                calculateResults();
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getQuickTestTableViewModel();
    }

    /**
     * Count the true values and set result in text field of TwoLabelRowViewModel
     */
    private void calculateResults() {
        int counter = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            RowViewModel itemAtPosition = mAdapter.tableViewModel.getRowViewModelForIndex(i);

            if (itemAtPosition instanceof YesNoRowViewModel) {
                boolean checked = (((YesNoRowViewModel) itemAtPosition).checked);

                if (checked)
                    counter++;
            } else if (itemAtPosition instanceof TwoLabelRowViewModel) {
                TwoLabelRowViewModel twoLabelRow = (TwoLabelRowViewModel) itemAtPosition;

                if (counter < 2)
                    twoLabelRow.label2 = getString(R.string.no);
                else
                    twoLabelRow.label2 = getString(R.string.yes);

                counter = 0;
            }
        }
    }

}
