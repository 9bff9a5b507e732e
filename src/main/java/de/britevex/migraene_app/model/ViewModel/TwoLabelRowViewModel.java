/*
 * Row showing two fixed strings side by side in the select-value cell at 16 sp, with the cell's
 * icon hidden. The strings are set at construction rather than read through reflection. label2 is
 * public, so callers can change the right-hand text before the next setContent.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class TwoLabelRowViewModel  extends RowViewModel{

    public String label2;
    private String label1;

    public TwoLabelRowViewModel(String label1, String label2) {
        this.label1 = label1;
        this.label2 = label2;
    }

    /**
     * Unlike the two-argument constructor, this one also sets the row type, which otherwise stays
     * null.
     */
    public TwoLabelRowViewModel(String label1, String label2, TableViewModel.VIEW_MODEL_ROW_TYPES rowType) {
        this.label1 = label1;
        this.label2 = label2;
        this.rowType = rowType;
    }

    @Override
    public int layout() {
        return R.layout.cell_input_select_value;
    }

    public void setContent(View v, Context c) {
        TextView title = v.findViewById(R.id.title);
        TextView value = v.findViewById(R.id.value);
        ImageView icon = v.findViewById(R.id.icon);
        // GONE also removes the icon's space from the layout, unlike INVISIBLE.
        icon.setVisibility(View.GONE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setText(this.label1);
        value.setText(this.label2);
    }

}
