/*
 * Covers the settings screen's acute-warning toggle and the backup round trip. That means export
 * through a share chooser, import of a picked file or of one opened with the app, and refusal of a
 * file that is no backup. Attacks are stored directly through DatabaseManager with a date a given
 * number of days back, and after each import the stored attacks are compared with those present
 * when the backup was taken. Rows are found by their row type, not by a fixed position. An
 * accepted file replaces the data only after the confirmation dialog's positive button is pressed.
 */
package de.britevex.migraene_app.activities;

import static de.britevex.migraene_app.activities.RelaxationTest.drawer;
import static de.britevex.migraene_app.activities.RelaxationTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.model.ViewModel.TableViewModel.VIEW_MODEL_ROW_TYPES;
import de.britevex.migraene_app.model.ViewModel.YesNoRowViewModel;
import de.britevex.migraene_app.utilities.BackupManager;
import de.britevex.migraene_app.utilities.SkConfig;

import java.io.File;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.joda.time.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, backup export and import. The reminder toggles are run in ReminderTest. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Application context for the files and cache dirs, the strings and the FileProvider.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores an attack with only its date set, daysAgo days back at 10:00, and returns that date
     * so an import can be checked against it.
     */
    private static Date saveAttack(int daysAgo) {
        Date date = DateTime.now().minusDays(daysAgo).withTime(10, 0, 0, 0).toDate();
        DatabaseManager.start();
        DatabaseManager.createAttack().realmSet$date(date);
        DatabaseManager.finish();
        return date;
    }

    private static int row(SettingsActivity s, VIEW_MODEL_ROW_TYPES type) {
        // Searches the adapter's rows by row type one by one; a missing type fails the test with
        // an AssertionError that names it.
        for (int i = 0; i < s.mAdapter.getCount(); i++) {
            if (s.mAdapter.tableViewModel.getRowViewModelForIndex(i).getRowType() == type) return i;
        }
        throw new AssertionError("no row " + type);
    }

    private static void click(SettingsActivity s, VIEW_MODEL_ROW_TYPES type) {
        int i = row(s, type);
        ((ListView) s.findViewById(R.id.listView)).performItemClick(null, i, i);
    }

    private static void confirm() {
        // Presses the positive button of the latest dialog, then runs what that press queues on
        // the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The backup row opens the picker; the picked file comes back as its result. */
    private static void pick(SettingsActivity settings, Uri file) {
        click(settings, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_BACKUP_LOAD);
        IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        // The backup-load row starts a chooser for a result with PICKFILE_RESULT_CODE, wrapping an
        // ACTION_GET_CONTENT intent. The picked file's URI comes back as the result's data with
        // RESULT_OK.
        assertEquals(SettingsActivity.PICKFILE_RESULT_CODE, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    @Test
    public void warningSwitchedOffAndBackupSharedAndPickedBackReplacesTheData() throws Exception {
        Date saved = saveAttack(3);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // drawer and started come from RelaxationTest: settings is reached through the drawer and
        // built from the intent the dashboard started.
        drawer(dashboard, R.id.nav_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(dashboard, SettingsActivity.class)).setup().get();

        // One click on the acute-medication warning row switches it off in SkConfig, and after
        // updateData the row's model shows it unchecked.
        click(settings, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_ACUTE_WARNING);
        assertFalse(SkConfig.getInstance().getWarningAcuteMedication());
        settings.updateData();
        assertFalse(((YesNoRowViewModel) settings.mAdapter.getItem(row(settings, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_ACUTE_WARNING))).checked);

        click(settings, VIEW_MODEL_ROW_TYPES.ROW_SETTINGS_BACKUP);
        // The backup row starts a share chooser. Its ACTION_SEND names the file in EXTRA_SUBJECT
        // as Migraine_Backup_ plus 14 digits plus .mbu, and streams it from the files dir through
        // the FileProvider.
        IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String name = send.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(name.matches("Migraine_Backup_\\d{14}\\.mbu"));
        File export = new File(app.getFilesDir(), name);
        assertEquals(FileProvider.getUriForFile(app, "de.britevex.migraene_app.provider", export), send.getParcelableExtra(Intent.EXTRA_STREAM));
        String backup = new String(Files.readAllBytes(export.toPath()), StandardCharsets.UTF_8);
        // The exported JSON holds a non-empty attacks array, which is the one attack saved 3 days
        // ago.
        assertTrue(backup.contains("\"attacks\":[{"));
        // back from sharing, the export is removed
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(export.exists());

        // A second attack makes two. Importing the earlier backup must wait for the confirmation
        // and then leave only the attack from the backup.
        saveAttack(1);
        File picked = new File(app.getCacheDir(), "picked.mbu");
        Files.write(picked.toPath(), backup.getBytes(StandardCharsets.UTF_8));
        pick(settings, Uri.fromFile(picked));
        assertEquals(2, Attack.getAllAttacks().size()); // nothing before the confirmation
        confirm();
        assertEquals(1, Attack.getAllAttacks().size());
        assertEquals(saved, Attack.getAllAttacks().get(0).getDate());
        assertEquals(app.getString(R.string.import_notification_success_message), ShadowToast.getTextOfLatestToast());
    }

    /** Pickers hand back content URIs; the stream from the content resolver is read and closed. */
    @Test
    public void backupPickedAsContentUriIsImported() throws Exception {
        Date saved = saveAttack(4);
        // The file goes into the files dir so the FileProvider can give it a content URI. It holds
        // only the attack from 4 days ago, because the one from 1 day ago is saved after the
        // backup is taken.
        File picked = new File(app.getFilesDir(), "picked.mbu");
        Files.write(picked.toPath(), BackupManager.createBackup().getBytes(StandardCharsets.UTF_8));
        saveAttack(1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        pick(settings, FileProvider.getUriForFile(app, "de.britevex.migraene_app.provider", picked));
        confirm();
        assertEquals(1, Attack.getAllAttacks().size());
        assertEquals(saved, Attack.getAllAttacks().get(0).getDate());
    }

    @Test
    public void pickedFileThatIsNoBackupIsRefusedAndChangesNothing() throws Exception {
        saveAttack(1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        File picked = new File(app.getCacheDir(), "notes.txt");
        // A JSON object with only a medications list is refused at once, with no confirmation
        // dialog, the error toast, and the one stored attack kept.
        Files.write(picked.toPath(), "{\"medications\":[]}".getBytes(StandardCharsets.UTF_8));
        pick(settings, Uri.fromFile(picked));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.import_notification_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Attack.getAllAttacks().size());
    }

    @Test
    public void backupOpenedWithTheAppIsImportedIntoTheDashboardAfterConfirming() throws Exception {
        saveAttack(2);
        saveAttack(5);
        // The backup holds the attacks from 2 and 5 days ago. Importing an empty attacks list then
        // leaves no attacks, as the dashboard's 0 below shows, before the app is opened with the
        // file.
        String backup = BackupManager.createBackup();
        BackupManager.importBackup("{\"attacks\":[]}", app);
        File file = new File(app.getCacheDir(), "Migraine_Backup_20240101000000.mbu");
        Files.write(file.toPath(), backup.getBytes(StandardCharsets.UTF_8));

        // An ACTION_VIEW intent with the file URI starts the dashboard, which asks with
        // import_notification_message before it imports.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        TextView headacheDays = dashboard.findViewById(R.id.progressHeadacheDays30TextView);
        assertEquals(Attack.getStringWithDays(0), headacheDays.getText().toString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.import_notification_message), shadowOf(dialog).getMessage().toString());
        confirm();
        assertEquals(2, Attack.getAllAttacks().size());
        // After confirming, both attacks are back, 2 and 5 days old, so the headache-days field
        // changes from 0 to 2.
        assertEquals(Attack.getStringWithDays(2), headacheDays.getText().toString());
        assertEquals(app.getString(R.string.import_notification_success_message), ShadowToast.getTextOfLatestToast());
    }
}
