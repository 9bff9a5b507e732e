/*
 * Yes/no row whose state lives in its public checked field rather than in a bound object. Callers
 * set or toggle checked and rebind the view to update the checkmark. The title size defaults to 16
 * sp and can be overridden per row.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.britevex.migraene_app.R;

public class YesNoRowViewModel extends RowViewModel {
    /**
     * Interpreted in scale-independent pixels by setContent.
     */
    private float fontSize = 16;
    public String label;
    public boolean checked;
    public int questionId;
    public int answerId;
    public boolean multipleChoice = false;

    /**
     * Keeps the default 16 sp size and leaves the row type null.
     */
    YesNoRowViewModel(String label) {
        this.label = label;
    }

    YesNoRowViewModel(String label, float fontSize) {
        this.label = label;
        this.fontSize = fontSize;
    }

    YesNoRowViewModel(String label, float fontSize, TableViewModel.VIEW_MODEL_ROW_TYPES row_type) {
        this.label = label;
        this.fontSize = fontSize;
        this.rowType = row_type;
    }

    @Override
    public int layout() {
        return R.layout.cell_input_yes_no;
    }

    @Override
    public void setContent(View v, Context c) {
        TextView title = v.findViewById(R.id.title);
        ImageView icon = v.findViewById(R.id.icon);
        boolean value = this.checked;
        title.setText(this.label);
        // Size is reapplied on every bind, so a recycled view does not keep another row's font
        // size.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        if(value)
        {
            icon.setImageResource(R.drawable.ic_checkmark);
        }
        else
        {
            icon.setImageResource(R.drawable.ic_unchecked);
        }
    }
}
