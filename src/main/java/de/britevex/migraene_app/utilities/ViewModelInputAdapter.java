/*
 * Feeds a ListView from a TableViewModel, with each row view model supplying its own layout and
 * filling the inflated view. The public fields activity and tableViewModel must be set before the
 * list asks for rows.
 */
package de.britevex.migraene_app.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.britevex.migraene_app.model.ViewModel.RowViewModel;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;

/**
 *
 * List View adapter.
 */
public class ViewModelInputAdapter extends BaseAdapter {

    public Activity activity;
    public Object object;
    public TableViewModel tableViewModel;

    @Override
    public int getCount() {
        return tableViewModel.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get row view model
        RowViewModel rowViewModel = tableViewModel.getRowViewModelForIndex(position);

        // get the inflater
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate the cell's layout
        convertView = inflater.inflate(rowViewModel.layout(), parent, false);

        // fill the view with the row's content
        rowViewModel.setContent(convertView, activity);

        // return it
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return tableViewModel.getRowViewModelForIndex(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows move.
        return position;
    }

}
