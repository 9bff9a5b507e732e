/*
 * Shows the same label and bound value as LabelValueRowViewModel, hiding any icon view the same
 * way, but inflates cell_large_input_select_value instead.
 */
package de.britevex.migraene_app.model.ViewModel;

import de.britevex.migraene_app.R;

public class LargeLabelWithValueRowViewModel extends LabelValueRowViewModel {
  LargeLabelWithValueRowViewModel(String label, Object model, String methodName) {
    super(label, model, methodName);
  }

  LargeLabelWithValueRowViewModel(String label, Object model, String methodName, TableViewModel.VIEW_MODEL_ROW_TYPES rowTypeId) {
    super(label, model, methodName, rowTypeId);
  }

  @Override
  public int layout() {
    return R.layout.cell_large_input_select_value;
  }
}
