/*
 * Row for one medication entry that shows its label, a fixed "10/20" subtext tinted by the
 * count10_20 flag, and an icon button. Pressing that button hands this row model to a
 * MedicationDeleteListener, so the listener decides what removal means.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.utilities.MedicationDeleteListener;

public class MedicationStringRowViewModel extends RowViewModel {

  /**
   * This public flag is read on each bind; true tints the subtext with intensity_mild and false
   * with whiteMoreTransparent.
   */
  public boolean count10_20;
  protected String label;
  private MedicationDeleteListener listener;

  MedicationStringRowViewModel(String label, boolean count10_20, MedicationDeleteListener listener) {
    this.label = label;
    this.listener = listener;
    this.count10_20 = count10_20;
  }

  MedicationStringRowViewModel(String label, boolean count10_20, MedicationDeleteListener listener, TableViewModel.VIEW_MODEL_ROW_TYPES rowTypeId) {
    this(label, count10_20, listener);
    this.rowType = rowTypeId;
  }

  @Override
  public void setContent(View rowView, Context context) {
    TextView textView = rowView.findViewById(R.id.text);
    textView.setText(label);
    TextView subtextView = rowView.findViewById(R.id.subtext);
    subtextView.setText("10/20");
    if (count10_20) {
      subtextView.setTextColor(context.getResources().getColor(R.color.intensity_mild));
    } else {
      subtextView.setTextColor(context.getResources().getColor(R.color.whiteMoreTransparent));
    }
    AppCompatImageButton icon = rowView.findViewById(R.id.icon_button);
    // A new click listener is attached on every bind and replaces any earlier one on the same
    // view. The callback passes this row model, and with a null listener the button does nothing.
    icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onDelete(MedicationStringRowViewModel.this);
        }
      }
    });
  }

  @Override
  public int layout() {
    return R.layout.cell_special_string;
  }
}
