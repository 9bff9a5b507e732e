/*
 * Edits the acute medication list of the attack that AttackInputActivity shares through its static
 * sharedAttack. Names typed into the auto-complete field or picked from its suggestions are
 * inserted at the front of mList. After each add or remove, setupData rebuilds the adapter's table
 * view model from mList. Tapping a row toggles that entry's countsFor10_20 flag, and rows report
 * deletions back through MedicationDeleteListener.onDelete. The list is written back to the
 * attack, with RESULT_OK, only from onOptionsItemSelected. Pressing back does neither.
 */
package de.britevex.migraene_app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.AcuteMedication;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.Medication;
import de.britevex.migraene_app.model.ViewModel.MedicationStringRowViewModel;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.utilities.MedicationDeleteListener;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.utilities.ViewModelInputAdapter;

import java.util.ArrayList;

public class AcuteMedicationInputActivity
        extends ParentActivity
        implements MedicationDeleteListener
{
    private static final String TAG = "AcuteMedication";
    private ViewModelInputAdapter mAdapter;
    private ArrayList<AcuteMedication> mList;

    private Attack mAttack;
    
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_acute_medication_input);

        getSupportActionBar().setTitle(getString(R.string.medication_acute_title));
        showDoneButton();
        
        // Precondition: sharedAttack must already be set before this activity starts, since
        // mAttack is dereferenced unconditionally when mList is filled.
        mAttack = AttackInputActivity.sharedAttack;

        // Find edittext
        final AutoCompleteTextView editText = findViewById(R.id.textInput);
        // Deferred with post until the view is attached; the focus listener is installed before
        // requestFocus, so the initial focus also opens the suggestion dropdown.
        editText.post( new Runnable() {
            @Override
            public void run() {
                editText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if ( hasFocus )
                            editText.showDropDown();
                    }
                });
                editText.requestFocus();
            }
        });

        // AutoComplete list items from the acute medication suggestions
        ArrayList<String> suggestList = Medication.getAcuteMedicationSuggestList();
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, suggestList);
        editText.setAdapter(adapter);
        // AutoCompleteTextView puts the chosen suggestion into the field before calling this
        // listener, so reading the field's text yields the selected name.
        editText.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?>parent, View v, int position, long id) {
                addMedication(editText.getText().toString());
                editText.setText("");
            }
        });
        editText.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                // If the "enter" key or the "done" action was used
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.i(TAG, "Enter pressed");
                    String text = editText.getText().toString();
                    if (text.trim().length() > 0) {
                        addMedication(text);
                        editText.setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        final ListView listView = findViewById(R.id.listView);
        // Row positions in the ListView are used directly as indices into mList, which relies on
        // setupData producing rows in mList order.
        mList = mAttack.medicationArray();

        mAdapter = new ViewModelInputAdapter();
        mAdapter.activity = this;
        setupData();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "item clicked: " + position);
                AcuteMedication acute = mList.get(position);
                // Both the model and its row view model are flipped in place and the adapter is
                // notified, instead of rebuilding everything through setupData.
                acute.countsFor10_20 = !acute.countsFor10_20;
                MedicationStringRowViewModel rowViewModel = (MedicationStringRowViewModel)mAdapter.tableViewModel.getRowViewModelForIndex(position);
                rowViewModel.count10_20 = acute.countsFor10_20;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds the whole table view model from mList on every change; the passed string is the
     * text for an empty list.
     */
    private void setupData() {
        mAdapter.tableViewModel =
                TableViewModel.getAttackMedicationTableViewModel(mList, getString(R.string.medication_acute_message_no_entries), this);
        mAdapter.notifyDataSetChanged();
    }
    
    private void addMedication(String name) {
        // Inserted at index 0 so the newest entry is listed first; duplicate names are accepted.
        mList.add(0, new AcuteMedication(name));
        setupData();
    }

    private void removeMedication(int index) {
        mList.remove(index);
        setupData();
    }

    @Override
    public void onBackPressed() {
        Log.i(Utils.TAG, "[AcuteMedicationInputActivity] onBackPressed: " + this);
    
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.info_menu, menu);
        return true;
    }

    @Override
    public void onDelete(MedicationStringRowViewModel view) {
        // The index comes from the row view model's position in the current table, which matches
        // mList because the table is rebuilt after every change.
        int indexToRemove = mAdapter.tableViewModel.indexForRowViewModel(view);
        Log.i(Utils.TAG, "[AcuteMedicationInputActivity] onDelete: " + indexToRemove);

        removeMedication(indexToRemove);
    }
    
    /**
     * Every item other than info, including the action bar's home or done button, commits mList to
     * the attack, returns RESULT_OK and closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(Utils.TAG, "[AcuteMedicationInputActivity] onOptionsItemSelected: ");

        // Handle item selection
        if (item.getItemId() == R.id.action_info) {
            showAlertView(getString(R.string.medication_acute_info_title), getString(R.string.medication_acute_info_message));
            
            return true;
        }
        
        // Update attack
        mAttack.medicationFromArray(mList);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        return true;
    }
}
