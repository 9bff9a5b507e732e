/*
 * Header row that writes its label into the header text view of cell_header and removes any click
 * listener on the row view; an optional font size overrides the layout's text size.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class HeaderRowViewModel extends RowViewModel {
  protected String label;
  protected int fontSize;

  HeaderRowViewModel(String label) {
    this.label = label;
  }

  HeaderRowViewModel(String label, int fontSize) {
    this.label = label;
    this.fontSize = fontSize;
  }

  @Override
  public void setContent(View rowView, Context context) {
    rowView.setOnClickListener(null);
    TextView textView = rowView.findViewById(R.id.header);
    // fontSize stays 0 with the one-argument constructor, so the layout's size is kept; a positive
    // value is applied in sp, e.g. 20 gives 20sp.
    if (this.fontSize > 0) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
    }
    textView.setText(label);
  }

  @Override
  public int layout() {
    return R.layout.cell_header;
  }
}
