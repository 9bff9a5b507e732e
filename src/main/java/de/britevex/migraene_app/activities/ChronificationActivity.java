/*
 * Runs a yes/no questionnaire built by getChronificationTableViewModel and turns the number of
 * ticked rows into a progress bar and a risk label. Each row tap flips that row's checked flag,
 * redraws the list and recounts. updateProgress also runs once after setup, so the bar matches the
 * initial state.
 */
package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Intensity;
import de.britevex.migraene_app.model.ViewModel.RowViewModel;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.model.ViewModel.YesNoRowViewModel;

public class ChronificationActivity extends ParentListViewActivity {

    private static final String TAG = "ChronificationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chronification);

        setTitle(getString(R.string.chronification_label_header));

        setup();
        updateProgress();
    }

    protected TableViewModel getTableViewModel() {
        return TableViewModel.getChronificationTableViewModel();
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row comes from the adapter's own model, so flipping checked here is exactly
                // what updateProgress counts next.
                YesNoRowViewModel item = (YesNoRowViewModel) parent.getItemAtPosition(position);
                item.checked = !item.checked; // invert checked boolean
                mAdapter.notifyDataSetChanged();
                updateProgress();
            }
        };
    }

    private void updateProgress() {
        // Only YesNoRowViewModel rows are counted; any other row type in the model is skipped.
        int checkedCount = 0;

        // Get the number of checked fields
        for (int i = 0; i < mAdapter.getCount(); i++) {
            RowViewModel row = mAdapter.tableViewModel.getRowViewModelForIndex(i);
            if (row instanceof YesNoRowViewModel) {
                checkedCount += ((YesNoRowViewModel) row).checked ? 1 : 0;
            }
        }

        // Update the Progress
        ProgressBar progress = findViewById(R.id.progress);
        TextView label = findViewById(R.id.textView);

        // The bar runs backwards, so more ticks give a shorter bar: for example, 27 ticks show 2
        // of 29 and the low label.
        progress.setMax(29);
        progress.setProgress(29 - checkedCount);

        // The bands are 26 or more for low, 21 to 25 for medium, 16 to 20 for high and below 16
        // for very high, each with the matching intensity color.
        if (checkedCount >= 26) {
            label.setText(R.string.chronification_label_low);
            setColorInProgessBar(progress, Intensity.MILD.getColor());
        } else if (checkedCount >= 21) {
            label.setText(R.string.chronification_label_medium);
            setColorInProgessBar(progress, Intensity.MEDIUM.getColor());
        } else if (checkedCount >= 16) {
            label.setText(R.string.chronification_label_high);
            setColorInProgessBar(progress, Intensity.STRONG.getColor());
        } else {
            label.setText(R.string.chronification_label_veryhigh);
            setColorInProgessBar(progress, Intensity.SEVERE.getColor());
        }
    }
}
