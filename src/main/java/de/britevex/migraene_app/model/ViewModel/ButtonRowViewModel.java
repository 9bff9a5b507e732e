/*
 * Row model that shows one text label in the button cell layout, optionally tagged with a row type
 * from TableViewModel.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class ButtonRowViewModel extends RowViewModel {
  protected String label;

  ButtonRowViewModel(String label) {
    this.label = label;
  }

  ButtonRowViewModel(String label, TableViewModel.VIEW_MODEL_ROW_TYPES rowTypeId) {
    this(label);
    this.rowType = rowTypeId;
  }

  @Override
  public void setContent(View rowView, Context context) {
    ((TextView) rowView.findViewById(R.id.title)).setText(label);
  }

  @Override
  public int layout() {
    return R.layout.cell_button;
  }
}
