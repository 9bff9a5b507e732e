/*
 * Header row that writes its label into the header view of cell_left_header and removes the row's
 * click listener, like HeaderRowViewModel but without a font size option.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class LeftHeaderRowViewModel extends RowViewModel {
  protected String label;

  LeftHeaderRowViewModel(String label) {
    this.label = label;
  }

  @Override
  public void setContent(View rowView, Context context) {
    rowView.setOnClickListener(null);
    ((TextView) rowView.findViewById(R.id.header)).setText(label);
  }

  @Override
  public int layout() {
    return R.layout.cell_left_header;
  }
}
