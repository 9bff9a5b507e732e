/*
 * Counter row for a number of days that shows the label and the current count with a singular or
 * plural German unit. Its minus and plus buttons change the count and notify a
 * SkMidasOnChangeListener with this row.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.utilities.SkMidasOnChangeListener;

public class MidasRowViewModel extends RowViewModel {

  /**
   * Starts at 0, changes only through the two buttons and is read with getValue.
   */
  protected int value;

  protected String label;
  private SkMidasOnChangeListener listener;

  MidasRowViewModel(String label, SkMidasOnChangeListener listener) {
    this.label = label;
    this.listener = listener;
  }

  public int getValue() {
    return value;
  }

  @Override
  public void setContent(View rowView, Context context) {
    TextView textView = rowView.findViewById(R.id.cellTextView);
    textView.setText(label);

    TextView subtextView = rowView.findViewById(R.id.value);

    // Only a count of exactly 1 takes the singular form, so 0 and 2 both use the plural.
    String unit = "Tage";
    if (value == 1) {
      unit = "Tag";
    }
    subtextView.setText(value + " " + unit);

    Button minus = rowView.findViewById(R.id.button_minus);
    minus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Minus stops at 0 but still notifies the listener. Neither button redraws the text, so
        // the shown count changes only when setContent runs again; plus has no upper bound.
        if (value > 0) {
          value--;
        }
        if (listener != null) {
          listener.onChange(MidasRowViewModel.this);
        }
      }
    });
    Button plus = rowView.findViewById(R.id.button_plus);
    plus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        value++;
        if (listener != null) {
          listener.onChange(MidasRowViewModel.this);
        }
      }
    });
  }

  @Override
  public int layout() {
    return R.layout.cell_midas;
  }
}
