/*
 * Row showing two reflected values, a title and a value, in the select-value cell at 16 sp. Both
 * methods are called on the same bound object each time setContent runs.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class TwoValueRowViewModel extends RowViewModel {

    /**
     * Each method name must match a public no-argument method on bindingObject. If a name does not
     * match, its getter returns null.
     */
    TwoValueRowViewModel(Object bindingObject, String titleMethodString, String valueMethodString) {
        this.bindFirstToMethod(bindingObject, titleMethodString);
        this.bindSecondToMethod(bindingObject, valueMethodString);
    }

    TwoValueRowViewModel(Object bindingObject, String titleMethodString, String valueMethodString, TableViewModel.VIEW_MODEL_ROW_TYPES row_type) {
        this(bindingObject, titleMethodString, valueMethodString);
        this.rowType = row_type;
    }

    @Override
    public int layout() {
        return R.layout.cell_input_select_value;
    }

    @Override
    public void setContent(View v, Context c) {
        TextView title = v.findViewById(R.id.title);
        TextView value = v.findViewById(R.id.value);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // getFirstStringValue and getSecondStringValue convert results with toString(); a null or
        // failed result passes null to setText.
        title.setText(this.getFirstStringValue());
        value.setText(this.getSecondStringValue());
    }
}
