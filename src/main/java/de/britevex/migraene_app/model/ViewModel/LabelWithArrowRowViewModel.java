/*
 * Row with a title and a value text in cell_input_select_value, built either from a label alone or
 * from a label plus a model and method name passed to bindFirstToMethod. Both forms can carry a
 * row type, and setContent fills the title from the label and the value from getFirstStringValue.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class LabelWithArrowRowViewModel extends RowViewModel {
  protected String label;

  LabelWithArrowRowViewModel(String label) {
    this.label = label;
  }

  LabelWithArrowRowViewModel(String label, TableViewModel.VIEW_MODEL_ROW_TYPES rowTypeId) {
    this(label);
    this.rowType = rowTypeId;
  }

  LabelWithArrowRowViewModel(String label, Object model, String methodName) {
    bindFirstToMethod(model, methodName);
    this.label = label;
  }

  LabelWithArrowRowViewModel(String label, Object model, String methodName, TableViewModel.VIEW_MODEL_ROW_TYPES rowTypeId) {
    this(label, model, methodName);
    this.rowType = rowTypeId;
  }

  @Override
  public void setContent(View rowView, Context context) {
    TextView titleTextView = rowView.findViewById(R.id.title);
    TextView valueTextView = rowView.findViewById(R.id.value);
    titleTextView.setText(label);
    // The sizes are set on every bind and override the layout's own values, so this row renders
    // larger than LabelValueRowViewModel even though both use the same layout.
    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    valueTextView.setText(getFirstStringValue());
    valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
  }

  @Override
  public int layout() {
    return R.layout.cell_input_select_value;
  }
}
