/*
 * Empty spacer row between other rows; it binds no data and leaves getRowType() returning null.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.view.View;

import de.britevex.migraene_app.R;

public class SpacerRowViewModel extends RowViewModel {

    @Override
    public int layout() {
        return R.layout.cell_spacer;
    }

    @Override
    public void setContent(View view, Context context) {
        // Removes any click listener left on the inflated view.
        view.setOnClickListener(null);
    }
}
