/*
 * Row that shows a fixed label beside a value read from a model object through a bound method
 * name. It uses the inherited bindFirstToMethod when constructed and getFirstStringValue when
 * bound to a view.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class LabelValueRowViewModel extends RowViewModel {
  protected String label;

  LabelValueRowViewModel(String label, Object model, String methodName) {
    this.label = label;
    // Binds the first value slot to methodName on model, and the value text is read through
    // getFirstStringValue each time setContent runs.
    bindFirstToMethod(model, methodName);
  }

  LabelValueRowViewModel(String label, Object model, String methodName, TableViewModel.VIEW_MODEL_ROW_TYPES rowTypeId) {
    this(label, model, methodName);
    this.rowType = rowTypeId;
  }

  @Override
  public void setContent(View rowView, Context context) {
    TextView titleTextView = rowView.findViewById(R.id.title);
    TextView valueTextView = rowView.findViewById(R.id.value);
    ImageView iconImageView = rowView.findViewById(R.id.icon);
    // The null check lets layouts without an icon view work, including the one used by
    // LargeLabelWithValueRowViewModel; when the view exists it is hidden.
    if (iconImageView != null) {
      iconImageView.setVisibility(View.GONE);
    }
    titleTextView.setText(label);
    valueTextView.setText(getFirstStringValue());
  }

  @Override
  public int layout() {
    return R.layout.cell_input_select_value;
  }
}
