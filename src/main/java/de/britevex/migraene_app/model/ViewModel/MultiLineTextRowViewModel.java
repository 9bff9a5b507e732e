/*
 * Multi-line text row whose label becomes the hint of the remarks field in cell_multiline_text and
 * whose text comes from a value bound to a model method through bindFirstToMethod.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class MultiLineTextRowViewModel extends RowViewModel {
  protected String label;

  MultiLineTextRowViewModel(String label, Object model, String methodName) {
    this.label = label;
    bindFirstToMethod(model, methodName);
  }

  MultiLineTextRowViewModel(String label, Object model, String methodName, TableViewModel.VIEW_MODEL_ROW_TYPES rowTypeId) {
    this(label, model, methodName);
    this.rowType = rowTypeId;
  }

  @Override
  public void setContent(View rowView, Context context) {
    TextView remarksTextField = rowView.findViewById(R.id.remarks);
    String remarksText = getFirstStringValue();
    remarksTextField.setHint(label);
    // A null value leaves the field's current text in place, so the hint shows only while the
    // field is empty.
    if (remarksText != null) {
      remarksTextField.setText(remarksText);
    }
  }

  @Override
  public int layout() {
    return R.layout.cell_multiline_text;
  }
}
