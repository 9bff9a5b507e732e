package de.britevex.migraene_app.activities;

import android.os.Bundle;
import android.widget.AdapterView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;

/**
 * Legend of the expert map: one row per expert category with its pin.
 */
public class ExpertLegendActivity extends ParentListViewActivity {

    private static final String TAG = "ExpertLegendActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        showCancelButton();
        setTitle(R.string.expert_legend_title);

        setup();
    }

    @Override
    protected TableViewModel getTableViewModel() {
        return TableViewModel.getExpertLegendTableViewModel();
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        // The legend rows only inform.
        return null;
    }
}
