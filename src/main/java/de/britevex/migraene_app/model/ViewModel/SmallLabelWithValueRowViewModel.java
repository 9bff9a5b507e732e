/*
 * Row that reuses all of LargeLabelWithValueRowViewModel's binding and content logic and only
 * swaps in the small select-value cell layout.
 */
package de.britevex.migraene_app.model.ViewModel;

import de.britevex.migraene_app.R;

public class SmallLabelWithValueRowViewModel extends LargeLabelWithValueRowViewModel {

    SmallLabelWithValueRowViewModel(String label, Object bindingObject, String valueMethodString) {
        super(label, bindingObject, valueMethodString);
    }

    SmallLabelWithValueRowViewModel(String label, Object bindingObject, String valueMethodString, TableViewModel.VIEW_MODEL_ROW_TYPES row_type) {
        super(label, bindingObject, valueMethodString, row_type);
    }

    @Override
    public int layout() {
        return R.layout.cell_small_input_select_value;
    }
}
