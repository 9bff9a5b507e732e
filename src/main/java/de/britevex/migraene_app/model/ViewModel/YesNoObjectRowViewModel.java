/*
 * Yes/no row whose checked state comes from the first reflected method of a bound object. A
 * checkmark or an empty box is shown in the yes/no cell.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class YesNoObjectRowViewModel extends RowViewModel {

    protected String label;

    /**
     * valueMethodString must name a public no-argument method returning Boolean.
     */
    YesNoObjectRowViewModel(String title, Object bindingObject, String valueMethodString) {
        this.label = title;
        this.bindFirstToMethod(bindingObject, valueMethodString);
    }

    YesNoObjectRowViewModel(String title, Object bindingObject, String valueMethodString, TableViewModel.VIEW_MODEL_ROW_TYPES row_type) {
        this(title, bindingObject, valueMethodString);
        this.rowType = row_type;
    }

    @Override
    public int layout() {
        return R.layout.cell_input_yes_no;
    }

    @Override
    public void setContent(View v, Context c) {
        TextView title = v.findViewById(R.id.title);
        ImageView icon = v.findViewById(R.id.icon);
        // A missing method, null result or failed call all show the row as unchecked.
        boolean value = this.getFirstBooleanValue();
        title.setText(this.label);

        if(value)
        {
            icon.setImageResource(R.drawable.ic_checkmark);
        }
        else
        {
            icon.setImageResource(R.drawable.ic_unchecked);
        }
    }
}
