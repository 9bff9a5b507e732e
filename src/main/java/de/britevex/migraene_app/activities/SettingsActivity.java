/*
 * Shows the app's settings as a list built from the current SkConfig values and acts on each
 * tapped row according to its row type. Switch rows flip their YesNoRowViewModel, save the new
 * value to SkConfig and refresh the list; reminder switches also cancel and reschedule their
 * ReminderManager notification. Other rows open other screens for a result or show local HTML
 * pages. The backup row writes BackupManager output to a timestamped file and shares it, and the
 * load row opens a file picker whose result onActivityResult checks, confirms with the user and
 * imports. The backupFile field links export and cleanup: whatever result comes back first under
 * any request code other than the picker's deletes it.
 */
package de.britevex.migraene_app.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.ViewModel.TableViewModel;
import de.britevex.migraene_app.model.ViewModel.YesNoRowViewModel;
import de.britevex.migraene_app.utilities.BackupManager;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * Einstellungen der App
 */
public class SettingsActivity extends ParentListViewActivity
{

  private static final String TAG = "SettingsActivity";
  /**
   * Request code for the backup file picker. Every other request code falls to the default branch
   * in onActivityResult, which deletes the exported backup, so this value must stay distinct from
   * 1 and the ParentActivity codes 4711 to 4725.
   */
  public static final int PICKFILE_RESULT_CODE = 4726;

  /**
   * Most recent exported backup, set only by the backup row. It stays set until the next result
   * that is not from the file picker, which deletes the file and clears the field; a second export
   * before then replaces the reference.
   */
  private File backupFile;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_settings);
    setTitle(getString(R.string.settings_title));

    this.setup();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The parent's handling runs first for every request code, so results of screens started with
    // parent request codes still reach it.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
      case SettingsActivity.PICKFILE_RESULT_CODE:
        // A cancelled picker leaves nothing to do, and data is only read after RESULT_OK.
        if (resultCode == RESULT_OK)
        {
          Uri uri = data.getData();
          try
          {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            Log.d(TAG, "URI: " + uri);
            // Reads the whole chosen document into memory using the platform default charset,
            // which matches the data.getBytes() encoding used when exporting.
            final String backupData = IOUtils.toString(inputStream);
            inputStream.close();
            // The only content check before importing: any text containing "attacks" is accepted,
            // and anything else gets the error toast without a dialog.
            if (backupData.contains("attacks"))
            {
              // Nothing is imported until the user confirms with the positive button; cancelling
              // only logs.
              new AlertDialog.Builder(this)
                      .setTitle(getString(R.string.import_notification_title))
                      .setMessage(getString(R.string.import_notification_message))
                      .setNegativeButton(getString(R.string.import_notification_cancel_button), new DialogInterface.OnClickListener()
                      {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                          Log.d(TAG, "import cancelled");
                        }
                      })
                      .setPositiveButton(getString(R.string.import_notification_alert_button), new DialogInterface.OnClickListener()
                      {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                          Log.d(TAG, "start import");
                          // This listener runs after onActivityResult has returned, so the
                          // surrounding catch does not cover importBackup, and the success toast
                          // follows the call directly.
                          BackupManager.importBackup(backupData, SettingsActivity.this);
                          Toast.makeText(SettingsActivity.this, getString(R.string.import_notification_success_message), Toast.LENGTH_LONG).show();
                        }
                      })
                      .show();
            }
            else
            {
              Toast.makeText(this, getString(R.string.import_notification_error_message), Toast.LENGTH_LONG).show();
            }
          }
          catch (Exception e)
          {
            // Any failure opening or reading the chosen content, including a null Uri, ends in the
            // same error toast as content that fails the check.
            Log.e(TAG, e.getMessage());
            Toast.makeText(this, getString(R.string.import_notification_error_message), Toast.LENGTH_LONG).show();
          }
        }
        break;
      // Reached by the share chooser started with request code 1 and by every other request code.
      // The export file is only needed while the share target reads it, so it is removed once
      // control comes back; the null check keeps this a no-op when no export is pending.
      default:
        try
        {
          if (backupFile != null)
          {
            Log.d(TAG, "file "+backupFile.exists()+":" + backupFile.getAbsolutePath());
            if (backupFile.exists())
            {
              backupFile.delete();
              Log.d(TAG, "backup file deleted");
            }
            backupFile = null;
          }
        }
        catch (Exception e)
        {
          Log.d(TAG, "error "+e.getMessage());
        }
        break;
    }
  }

  @Override
  protected TableViewModel getTableViewModel()
  {
    // Values are read anew on every call, so updateData rebuilds the rows from whatever SkConfig
    // holds at that moment.
    SkConfig config = SkConfig.getInstance();
    return TableViewModel.getSettingsTableViewModel(
            config.getWarningAcuteMedication(),
            config.getMidasReminder(),
            config.getHit6Reminder(),
            config.getPgicReminder(),
            config.getWhodasReminder());
  }

  @Override
  protected AdapterView.OnItemClickListener getOnItemClickListener()
  {
    return new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The row type comes from the current table model at the tapped position; rows without a
        // type fall through the null check and do nothing.
        TableViewModel.VIEW_MODEL_ROW_TYPES type = (mAdapter.tableViewModel.getRowViewModelForIndex(position).getRowType());
        Intent intent;

        if (type == null)
        {
          ;
        }
        else
        {
          switch (type)
          {

            case ROW_SETTINGS_MEDICATION_REMINDER:
            {
              intent = new Intent(SettingsActivity.this, MedicationReminderSettingsActivity.class);
              startActivityForResult(intent, ACTIVITY_SCREEN_MEDICATION_SETTINGS);
            }
            break;

            case ROW_SETTINGS_RELAX_REMINDER:
            {
              intent = new Intent(SettingsActivity.this, RelaxationSettingsActivity.class);
              startActivityForResult(intent, ACTIVITY_SCREEN_RELAXATION_SETTINGS);
            }
            break;

            case ROW_SETTINGS_ACUTE_WARNING:
            {
              // The row at this position is cast to YesNoRowViewModel, so these switch rows must
              // be built as that type. The model is flipped in place, saved, and the adapter
              // redraws from it.
              YesNoRowViewModel yesNoRowViewModel = (YesNoRowViewModel) mAdapter.getItem(position);
              yesNoRowViewModel.checked = !yesNoRowViewModel.checked;
              SkConfig.getInstance().setWarningAcuteMedication(yesNoRowViewModel.checked);
              mAdapter.notifyDataSetChanged();
            }
            break;

            case ROW_SETTINGS_MIDAS_REMINDER:
            {
              YesNoRowViewModel yesNoRowViewModel = (YesNoRowViewModel) mAdapter.getItem(position);
              yesNoRowViewModel.checked = !yesNoRowViewModel.checked;
              SkConfig.getInstance().setMidasReminder(yesNoRowViewModel.checked);
              mAdapter.notifyDataSetChanged();
              // The pending MIDAS notification is cancelled before the scheduler is called, so the
              // call never starts with an older one still pending; both calls run whether the
              // switch was turned on or off.
              ReminderManager.getInstance().cancelNotification(SettingsActivity.this, ReminderManager.ReminderType.MIDAS);
              ReminderManager.getInstance().a_scheduleMidasNotification(SettingsActivity.this);
            }
            break;

            case ROW_SETTINGS_MIDAS:
            {
              intent = new Intent(SettingsActivity.this, MidasActivity.class);
              startActivityForResult(intent, ACTIVITY_SCREEN_MIDAS_ACTIVITY);
            }
            break;

            case ROW_SETTINGS_MIDAS_PRINT:
            {
              showEvaluationForMidas();
            }
            break;

            case ROW_SETTINGS_HIT6_REMINDER:
            {
              // The HIT6, PGIC, WHODAS and backup reminder rows follow the same order as MIDAS:
              // flip, save, notify the adapter, cancel, then schedule.
              YesNoRowViewModel yesNoRowViewModel = (YesNoRowViewModel) mAdapter.getItem(position);
              yesNoRowViewModel.checked = !yesNoRowViewModel.checked;
              SkConfig.getInstance().setHitReminder(yesNoRowViewModel.checked);
              mAdapter.notifyDataSetChanged();
              ReminderManager.getInstance().cancelNotification(SettingsActivity.this, ReminderManager.ReminderType.HIT6);
              ReminderManager.getInstance().a_scheduleHit6Notification(SettingsActivity.this);
            }
            break;

            case ROW_SETTINGS_HIT6:
            {
              intent = new Intent(SettingsActivity.this, Hit6Activity.class);
              startActivityForResult(intent, ACTIVITY_SCREEN_HIT6_ACTIVITY);
            }
            break;

            case ROW_SETTINGS_PGIC_REMINDER:
            {
              YesNoRowViewModel yesNoRowViewModel = (YesNoRowViewModel) mAdapter.getItem(position);
              yesNoRowViewModel.checked = !yesNoRowViewModel.checked;
              SkConfig.getInstance().setPgicReminder(yesNoRowViewModel.checked);
              mAdapter.notifyDataSetChanged();
              ReminderManager.getInstance().cancelNotification(SettingsActivity.this, ReminderManager.ReminderType.PGIC);
              ReminderManager.getInstance().a_schedulePgicNotification(SettingsActivity.this);
            }
            break;

            case ROW_SETTINGS_PGIC:
            {
              intent = new Intent(SettingsActivity.this, PgicActivity.class);
              startActivityForResult(intent, ACTIVITY_SCREEN_PGIC_ACTIVITY);
            }
            break;

            case ROW_SETTINGS_WHODAS_REMINDER:
            {
              YesNoRowViewModel yesNoRowViewModel = (YesNoRowViewModel) mAdapter.getItem(position);
              yesNoRowViewModel.checked = !yesNoRowViewModel.checked;
              SkConfig.getInstance().setWhodasReminder(yesNoRowViewModel.checked);
              mAdapter.notifyDataSetChanged();
              ReminderManager.getInstance().cancelNotification(SettingsActivity.this, ReminderManager.ReminderType.WHODAS);
              ReminderManager.getInstance().a_scheduleWhodasNotification(SettingsActivity.this);
            }
            break;

            case ROW_SETTINGS_WHODAS:
            {
              intent = new Intent(SettingsActivity.this, WhodasActivity.class);
              startActivityForResult(intent, ACTIVITY_SCREEN_WHODAS_ACTIVITY);
            }
            break;

            case ROW_SETTINGS_BACKUP_REMINDER:
            {
              YesNoRowViewModel yesNoRowViewModel = (YesNoRowViewModel) mAdapter.getItem(position);
              yesNoRowViewModel.checked = !yesNoRowViewModel.checked;
              SkConfig.getInstance().setBackupReminderEnabled(yesNoRowViewModel.checked);
              mAdapter.notifyDataSetChanged();
              ReminderManager.getInstance().cancelNotification(SettingsActivity.this, ReminderManager.ReminderType.BACKUP);
              ReminderManager.getInstance().a_scheduleBackupReminderNotification(SettingsActivity.this);
            }
            break;

            case ROW_SETTINGS_BACKUP_LOAD:
            {
              try
              {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "W\u00e4hlen Sie ein Backup aus"), SettingsActivity.PICKFILE_RESULT_CODE);
              }
              catch (ActivityNotFoundException anfe)
              {
                Toast.makeText(SettingsActivity.this, "Bitte installieren Sie einen Filemanager!", Toast.LENGTH_SHORT).show();
              }
            }
            break;

            case ROW_SETTINGS_BACKUP:
            {
              Log.d(TAG, "ROW_SETTINGS_BACKUP");
              final String data = BackupManager.createBackup();

              // The pattern yields 14 digits at second resolution, giving a name of the form
              // Migraine_Backup_ plus 14 digits plus .mbu. Two exports in the same second get the
              // same name and overwrite one file.
              String timeStamp = (String) DateFormat.format("yyyyMMddHHmmss", new Date());
              String fileName = "Migraine_Backup_" + timeStamp + ".mbu";
              Log.d(TAG, "store file "+fileName);

              // The file is created in internal app storage. FileProvider.getUriForFile throws if
              // this directory is not covered by the provider's configured paths or the authority
              // string does not match, which the catch below turns into an error toast.
              backupFile = new File(getFilesDir(), fileName);
              try
              {
                FileOutputStream out = new FileOutputStream(backupFile);
                out.write(data.getBytes());
                out.close();

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                // Receivers get a content Uri from FileProvider instead of a file path to the
                // app's private storage.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SettingsActivity.this, "de.britevex.migraene_app.provider", backupFile));
                intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                Log.d(TAG, "uri: "+Uri.fromFile(backupFile));
                // Request code 1 sends the return from the chooser into the default branch of
                // onActivityResult, which deletes this file.
                startActivityForResult(Intent.createChooser(intent, "Backup"), 1);
              }
              catch (Exception e)
              {
                // If writing or sharing fails, backupFile stays set and the partly written file is
                // deleted only by the next non-picker result.
                Log.e(TAG, "Error: " + e.getMessage());
                Toast.makeText(SettingsActivity.this, "Fehler: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
              }
            }
            break;

            case ROW_SETTINGS_ZDG_LOGIN:
            {
              SettingsActivity.this.startZdgRegister();
            }
            break;

            case ROW_SETTINGS_ZDG_LOGOFF:
            {
              // updateData rebuilds the table model from SkConfig after the logoff.
              SkConfig.getInstance().zdgLogOff();
              SettingsActivity.this.updateData();
            }
            break;

            case ROW_SETTINGS_ZDG_SURVEY:
            {
              SettingsActivity.this.startZdgSurvey();
            }
            break;

            case ROW_SETTINGS_ZDG_ABOUT:
            {
              // These rows and the ones below show local HTML files from the app's assets, each
              // under its own title string.
              openUrl(getString(R.string.settings_zdg_about),"file:///android_asset/html/zdg_about.html");
            }
            break;

            case ROW_SETTINGS_IMPRINT:
            {
              openUrl(getString(R.string.settings_imprint_title),"file:///android_asset/html/imprint.html");
            }
            break;

            case ROW_SETTINGS_PRIVACY:
            {
              openUrl(getString(R.string.settings_privacy_title),"file:///android_asset/html/privacy.html");
            }
            break;

            case ROW_SETTINGS_LICENSES:
            {
              openUrl(getString(R.string.settings_licenses),"file:///android_asset/html/licenses.html");
            }
            break;

            case ROW_SETTINGS_IMAGE_RIGHTS:
            {
              openUrl(getString(R.string.settings_rights),"file:///android_asset/html/images.html");
            }
            break;
          }
        }
      }
    };
  }

  @Override
  protected void updateData()
  {
    Log.d(TAG, "updateData: ");
    // The whole table model is replaced instead of editing rows, so every row reflects the current
    // SkConfig values.
    mAdapter.tableViewModel = getTableViewModel();
    mAdapter.notifyDataSetChanged();
  }

}
