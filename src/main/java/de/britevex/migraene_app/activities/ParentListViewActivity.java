/*
 * Base class for list screens. setup asks the subclass for a table view model and a click
 * listener, wraps the model in a ViewModelInputAdapter and binds both to the view R.id.listView.
 * In a modal screen the home button cancels with RESULT_CANCELED instead of the default behaviour.
 */
package de.britevex.migraene_app.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.utilities.ViewModelInputAdapter;

/**
 * Abstract Parent for Activites with listview
 */
abstract public class ParentListViewActivity extends ParentActivity {


    private static final String TAG = "ParentListViewActivity";

    /**
     * Stays null when getTableViewModel returns null, so subclass code that uses it needs a
     * non-null model.
     */
    protected ViewModelInputAdapter mAdapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(isModal && id==android.R.id.home){
            cancel();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setup() {
        super.setup();
        setupListView();
    }

    protected void cancel(){
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * The layout containing R.id.listView must already be set. getTableViewModel is called twice:
     * the first result is used only for the null check, and the adapter gets the second.
     */
    protected final void setupListView() {

        if (getTableViewModel() == null)
            return;

        mAdapter = new ViewModelInputAdapter();
        mAdapter.activity = this;
        mAdapter.tableViewModel = getTableViewModel();

        ListView listView = findViewById(R.id.listView);

        AdapterView.OnItemClickListener clickListener = getOnItemClickListener();
        // A null listener leaves the rows without a click handler.
        if (clickListener != null)
            listView.setOnItemClickListener(clickListener);
        listView.setAdapter(mAdapter);
    }

    /**
     * @return ViewModel / data wich will showed in the listView
     */
    protected abstract TableViewModel getTableViewModel();

    /**
     * @return click listener for the listView items
     */
    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

}
