/*
 * Row with an auto-completing text field. The first binding supplies the current text and the
 * second supplies the suggestion list. The Context passed to setContent also acts as the field's
 * item-click listener and text watcher.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import de.britevex.migraene_app.R;

import java.util.ArrayList;

public class TextInputRowViewModel extends RowViewModel {
    protected String label;

    TextInputRowViewModel(String label, Object bindingObject, String valueMethodString, String suggestionsMethodString) {
        this.label = label;
        this.bindFirstToMethod(bindingObject, valueMethodString);
        // The suggestions method must return an ArrayList of Strings, because setContent casts the
        // second value to that type.
        this.bindSecondToMethod(bindingObject, suggestionsMethodString);
    }

    TextInputRowViewModel(String label, Object bindingObject, String valueMethodString, String suggestionsMethodString, TableViewModel.VIEW_MODEL_ROW_TYPES row_type) {
        this(label, bindingObject, valueMethodString, suggestionsMethodString);
        this.rowType = row_type;
    }

    @Override
    public int layout() {
        return R.layout.cell_text_input;
    }

    @Override
    public void setContent(View v, Context c) {
        AutoCompleteTextView textInput = v.findViewById(R.id.textInput);
        // Unchecked cast: a non-list result would fail only when the adapter reads it.
        ArrayList<String> suggestions = (ArrayList<String>) this.getSecondValue();
        ArrayAdapter<String> autocompleteAdapter =
                new ArrayAdapter<>(c,
                                   android.R.layout.simple_dropdown_item_1line,
                                   suggestions
                );
        textInput.setAdapter(autocompleteAdapter); // TODO: Find more suitable UserInput View!!
        // The Context must implement AdapterView.OnItemClickListener and, below, TextWatcher, or
        // these casts throw ClassCastException.
        textInput.setOnItemClickListener((AdapterView.OnItemClickListener) c);
        String value = this.getFirstStringValue();
        // The label serves as the hint, so it shows only while the field is empty.
        textInput.setHint(label);
        if(value != null) {
            textInput.setText(value);
        }
        // The watcher is added after the initial setText, so filling in the stored value does not
        // notify c through this registration.
        textInput.addTextChangedListener((TextWatcher) c);
    }
}
