/*
 * Base class for screens that edit one database object inside a DatabaseManager transaction. The
 * transaction opens in onCreate, save and delete commit it with finish, and cancel and back
 * discard it with cancel. The newObject flag decides whether the remove menu appears, whether
 * remove discards or deletes, and which result code save returns. hasChanges only ever becomes
 * true; subclasses set it, and it decides whether cancelling asks for confirmation.
 */
package de.britevex.migraene_app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.utilities.Utils;

/**
 * Abstract Parent for Activities with same/similar functionality as cancel button, back button, cancel dialog,
 */
public abstract class ParentInputActivity extends ParentListViewActivity {

    private static final String TAG = "ParentInputActivity";
    private boolean newObject = false;
    /**
     * Once set, this stays true for the life of the activity.
     */
    private boolean hasChanges = false;

    public boolean isNewObject() {
        return newObject;
    }

    public void setNewObject(boolean isNewObject) {
        this.newObject = isNewObject;
    }

    public void setHasChanges() {
        this.hasChanges = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(Utils.TAG, "[ParentInputActivity] onCreate: ");
        DatabaseManager.start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only an existing object gets the remove menu.
        if (!isNewObject())
            getMenuInflater().inflate(R.menu.cancel_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        Log.i(Utils.TAG, "[ParentInputActivity] onBackPressed: " + this);
        // Back discards the transaction without the confirmation dialog, even when hasChanges is
        // true.
        super.onBackPressed();
        DatabaseManager.cancel();
    }

    protected void delete(){
        Log.i(Utils.TAG, "[ParentInputActivity] delete: ");
        // Commits the open transaction, including whatever onDeleteItem changed, and reports
        // RESULT_MODIFIED to the caller.
        DatabaseManager.finish();
        setResult(RESULT_MODIFIED, new Intent());
        finish();
    }

    /**
     * Method wich is executed before item deletion; handle timer/reminder removal, if neccessary
     */
    protected abstract void onDeleteItem();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.i(Utils.TAG, "[ParentInputActivity] onOptionsItemSelected: item=" + item.toString());
        int id = item.getItemId();

        if (id == R.id.action_remove) {
            // For a new object, remove means discard, with a confirmation dialog if there are
            // changes. For an existing object, onDeleteItem runs first and then delete commits.
            if (isNewObject()) {
                cancel();
            } else {

                onDeleteItem();
                delete();
            }
            return true;
        }
        //else fall back to super
        return super.onOptionsItemSelected(item);
    }

    private void performCancel() {
        Log.i(Utils.TAG, "[ParentInputActivity] performCancel: ");
        DatabaseManager.cancel();
        // The parent's cancel sets RESULT_CANCELED and finishes, after the transaction has been
        // discarded.
        super.cancel();
    }

    @Override
    protected void cancel() {
        if (hasChanges) {
            showCancelDialog();
        } else {
            performCancel();
        }
    }


    protected void save() {
        Log.i(Utils.TAG, "[ParentInputActivity] save: ");
        DatabaseManager.finish();
        Intent data = new Intent();

        // A new object returns RESULT_MODIFIED and an edited one returns RESULT_OK, so the caller
        // can tell them apart.
        if (isNewObject())
            setResult(RESULT_MODIFIED, data);
        else
            setResult(RESULT_OK, data);

        finish();
    }


    /**
     * Choosing "no" only closes the dialog, leaving the transaction open and the screen active.
     */
    protected void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String title = getString(R.string.hint);
        String message = getString(R.string.confirm_cancel);

        builder.setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        performCancel();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
