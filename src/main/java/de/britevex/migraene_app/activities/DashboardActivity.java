/*
 * Builds the home screen from stored attacks: three 30-day bars for pain days, medication days and
 * average medication effect, a six-month pain-day history, a relaxation reminder hint and a
 * time-of-day greeting. updateData rebuilds all of these, and it runs again whenever the app
 * returns from the background. A launch with a VIEW intent is treated as a backup to import.
 * checkForImport probes read access and asks for storage permission when needed, and importData
 * then reads the file and asks the user to confirm before handing it to BackupManager. onCreate
 * also chooses between first-start onboarding and app-rating monitoring, and it, onResume and the
 * return from the background each clear posted notifications.
 */
package de.britevex.migraene_app.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.StoreType;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.MedicationEffect;
import de.britevex.migraene_app.model.Person;
import de.britevex.migraene_app.model.StatsObject;
import de.britevex.migraene_app.utilities.BackupManager;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class DashboardActivity extends ParentActivity {

    private static final String TAG = "DashboardActivity";
    /**
     * Locks the add and buddy menu items after one tap, so a double tap can't open two screens;
     * onResume clears the lock.
     */
    private boolean addAttackClicked = false;

    /**
     * Static, so it lasts for the whole process: the developer mode warning appears once per
     * process, even when the activity is recreated.
     */
    private static boolean isInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "------------------------------------------");
        checkForImport();

        // The theme has to be set before super.onCreate and setContentView for the inflated layout
        // to use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        setup();

        setupStats();
        setupRelaxationHint();
        showGreeting();


        RelativeLayout base = findViewById(R.id.progressHeadacheContainer);
        base.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertView(getString(R.string.header_info), getString(R.string.dashboard_info_graph_pain));
            }
        });

        base = findViewById(R.id.progressMedicationContainer);
        base.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertView(getString(R.string.header_info), getString(R.string.dashboard_info_graph_medication));
            }
        });

        base = findViewById(R.id.progressMedicationEffectContainer);
        base.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertView(getString(R.string.header_info), getString(R.string.dashboard_info_graph_medicationsuccess));
            }
        });

        // The first-start flag is written at once, so onboarding runs only once; rating
        // monitoring, with its launch counting, starts only from the second start.
        if (SkConfig.getInstance().isFirstStart()) {
            // Start onboarding the very first time the user is here
            SkConfig.getInstance().setFirstStart();
            if (!SkConfig.getInstance().isZdgEnded()) {
                startZdgOnboarding();
            } else {
                showLoginScreen();
            }
        } else {
            // Monitor app launch for app ratings
            monitorStartsForRating();
        }

        cancelNotifications(); // <--- must do this to clear badge

        if (!isInitialized) {
            isInitialized = true;
            // Display a developer mode warning - but only the first time the user comes here
            Utils.checkAndShowDeveloperModeWarning(this);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        cancelNotifications(); // <--- must do this to clear badge
        // Coming back to this screen unlocks the menu again.
        addAttackClicked = false;
    }

    @Override
    protected void onReturnFromBackground() {
        Log.d(TAG, "onReturnFromBackground");
        super.onReturnFromBackground();
        // Refreshes the stats before checking the intent again; a file that was already read had
        // its action cleared, so it is not offered a second time.
        updateData();
        checkForImport();
        cancelNotifications(); // <--- must do this to clear badge
    }


    /**
     * Acts only on ACTION_VIEW intents; until importData clears the action, every return from the
     * background checks the same file again.
     */
    private void checkForImport() {
        Log.d(TAG, "checkForImport");
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        Log.d(TAG, intent + " " + action + "  " + type);
        if (Intent.ACTION_VIEW.equals(action)) {
            Log.d(TAG, intent + " " + action + "  " + type);
            Uri uri = intent.getData();
            Log.d(TAG, "uri" + uri);
            // The query only probes read access, and its cursor is closed again. A
            // SecurityException asks for storage permission, and request code 51 retries the
            // import in onRequestPermissionsResult.
            try (Cursor probe = getContentResolver().query(uri, null, null, null, null)) {
                importData();
            } catch (SecurityException se) {
                // Permission is asked for only when it is not yet granted; if it already is, a
                // failed probe ends here without an import.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{ android.Manifest.permission.READ_EXTERNAL_STORAGE },
                            51);
                }
            }
        }
    }

    /**
     * Reads the whole file into a string before the dialog appears, so confirming or cancelling
     * works on that string with the stream already closed. Confirming imports the data, shows a
     * success toast and rebuilds the stats, while cancelling only logs. Any failure while opening
     * or reading the file logs it and shows the error toast; in that case the action is left set.
     */
    private void importData() {
        Log.d(TAG, "importData");
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_VIEW.equals(action)) {
            Log.d(TAG, intent + " " + action + "  " + type);
            Uri uri = intent.getData();
            final String backupJson;
            try {
                InputStream stream = getContentResolver().openInputStream(uri);

                Log.d(TAG, "URI: " + uri);

                backupJson = IOUtils.toString(stream);
                stream.close();
                // The file is read: a later return from the background doesn't offer it again.
                intent.setAction(null);
                new AlertDialog.Builder(this).setTitle(getString(R.string.import_notification_title))
                    .setMessage(getString(R.string.import_notification_message))
                    .setNegativeButton(getString(R.string.import_notification_cancel_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "import canceled");
                        }
                    }).setPositiveButton(getString(R.string.import_notification_alert_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "start import");
                        BackupManager.importBackup(backupJson, DashboardActivity.this);
                        Log.d(TAG, "s: "+ backupJson);
                        Toast.makeText(DashboardActivity.this, getString(R.string.import_notification_success_message), Toast.LENGTH_LONG).show();
                        updateData();
                    }
                }).show();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                Toast.makeText(this, getString(R.string.import_notification_error_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 51 matches the request made in checkForImport; the import is retried only when
            // exactly one result came back and it is granted.
            case 51: {
                if (grantResults.length == 1
                        && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    importData();
                } else {
                    Log.i(TAG, "external read permission was NOT granted.");
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted.
        notificationManager.cancelAll();
    }

    private void monitorStartsForRating() {
        // The library counts install days and launches across starts; monitor has to run before
        // showRateDialogIfMeetsConditions checks these thresholds.
        AppRate.with(this)
                .setStoreType(StoreType.GOOGLEPLAY)
                .setInstallDays((byte) 7)
                .setLaunchTimes((byte) 5)
                .setRemindInterval((byte) 2)
                .setRemindLaunchTimes((byte) 2)
                .setShowLaterButton(false)
                .setDebug(false)
                .setTitle(R.string.rating_dialog_title) // resource id for title
                .setMessage(R.string.rating_dialog_message) // resource id for message
                .monitor();

        // The dialog is shown only when the store type reads back as Google Play and the Play
        // Services check does not return SERVICE_MISSING.
        if (AppRate.with(this).getStoreType() == StoreType.GOOGLEPLAY && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SERVICE_MISSING) {
            // Show a dialog if meets conditions
            AppRate.showRateDialogIfMeetsConditions(this);
        }
    }

    /**
     * Layer 0 of the progress drawable takes bgcolor and layer 1 takes fgcolor, and SRC_IN keeps
     * each layer's shape while replacing its color. Bars whose drawable is not a LayerDrawable
     * keep their default colors.
     */
    private void setColorInProgessBar(ProgressBar progress, int fgcolor, int bgcolor) {
        if (progress.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable progressLayers = (LayerDrawable) progress.getProgressDrawable();
            progressLayers.getDrawable(0).setColorFilter(bgcolor, PorterDuff.Mode.SRC_IN);
            progressLayers.getDrawable(1).setColorFilter(fgcolor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setupRelaxationHint() {
        View view = findViewById(R.id.calendar_message);

        // The hint shows only for a reminder due today or tomorrow, compared by calendar date;
        // "%@" in the text becomes the time, so a reminder tomorrow at 07:30 fills in "07:30".
        DateTime nextReminder = SkConfig.getInstance().getNextRelaxReminderDate();
        if (nextReminder != null) {
            LocalDate date = nextReminder.toLocalDate();
            LocalDate today = LocalDate.now();
            LocalDate tomorrow = today.plusDays(1);

            if (date.isEqual(today)) {
                showMessage(getString(R.string.dashboard_calendar_today).replace("%@", nextReminder.toString("HH:mm")));
                view.setVisibility(View.VISIBLE);
            } else if (date.isEqual(tomorrow)) {
                showMessage(getString(R.string.dashboard_calendar_tomorrow).replace("%@", nextReminder.toString("HH:mm")));
                view.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space in the layout, so the screen doesn't shift when
                // the hint comes and goes.
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            view.setVisibility(View.INVISIBLE);
        }

        // The listener is attached only while the hint is showing; an invisible view takes no
        // taps.
        if (view.getVisibility() == View.VISIBLE) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DashboardActivity.this, RelaxationActivity.class);
                    startActivityForResult(intent, ACTIVITY_SCREEN_RELAXATION);
                }
            });
        }
    }

    // Setup Footer Methods
    private void showMessage(String message) {
        TextView footer = findViewById(R.id.textView2);
        footer.setText(message);
    }

    private void setupStats() {
        // All three bars read one StatsObject built from the attacks of the last 30 days.
        StatsObject stats = new StatsObject(Attack.getAttacksForLast30Days());

        ProgressBar progress = findViewById(R.id.progressHeadacheDays30);
        TextView label = findViewById(R.id.progressHeadacheDays30TextView);

        progress.setProgress(stats.painDays);
        setColorInProgessBar(progress,
                stats.colorForDays(getResources(), stats.painDays),
                stats.bgcolorForDays(getResources(), stats.painDays));
        label.setText(Attack.getStringWithDays(stats.painDays));

        progress = findViewById(R.id.progressMedicationDays30);
        label = findViewById(R.id.progressMedicationDays30TextView);
        progress.setProgress(stats.medicationDays);
        setColorInProgessBar(progress,
                stats.colorForDays(getResources(), stats.medicationDays),
                stats.bgcolorForDays(getResources(), stats.medicationDays));
        label.setText(Attack.getStringWithDays(stats.medicationDays));

        progress = findViewById(R.id.progressMedicationEffect30);
        label = findViewById(R.id.progressMedicationEffect30TextView);

        // The effect bar also runs backwards. With N effect values the max is N-1, and an average
        // a gives progress round(N-1-a) and the label of constant round(a)+1; for example, N=5 and
        // a=1.4 give progress 3 and constant 2.
        int maxValue = MedicationEffect.values().length - 1;
        progress.setMax(maxValue);
        // With no medication days there is no average to show, so the bar is empty and labelled
        // undefined.
        if (stats.medicationDays == 0) {
            progress.setProgress(0);
            label.setText(MedicationEffect.UNDEFINED.shortDescription());
            setColorInProgessBar(progress,
                    MedicationEffect.UNDEFINED.getColor(),
                    MedicationEffect.NONE.getBackgroundColor());
        } else {
            progress.setProgress(Math.round(maxValue - stats.medicationEffectAvg));
            MedicationEffect value = MedicationEffect.values()[Math.round(stats.medicationEffectAvg)+1];
            setColorInProgessBar(progress, value.getColor(), value.getBackgroundColor());
            label.setText(value.shortDescription());
        }

        setupHistoryStats();
    }

    /**
     * Walks back from the current month: i=6 fills this month and i=1 the month five months
     * earlier, each in the included view whose id is dashboard_history_i. Every one of these ids
     * must exist in the layout, or the lookup finds no view.
     */
    private void setupHistoryStats() {
        DateTime month = new DateTime();

        for (int i = 6; i > 0; i--) {
            View view = findViewById(getResources().getIdentifier("dashboard_history_" + i, "id", getPackageName()));
            TextView label = view.findViewById(R.id.history_month);
            TextView value = view.findViewById(R.id.history_value);
            ProgressBar progress = view.findViewById(R.id.history_progress);

            ArrayList<Attack> attacks = Attack.getAttacksForMonth(month);
            StatsObject stats = new StatsObject(attacks);
            label.setText(month.monthOfYear().getAsShortText(Locale.getDefault()));
            value.setText("" + stats.painDays);
            progress.setProgress(stats.painDays);
            setColorInProgessBar(progress, stats.colorForDays(getResources(), stats.painDays),
                    stats.bgcolorForDays(getResources(), stats.painDays));
            month = month.minusMonths(1);
        }
    }

    // Setup ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Trace: the first tap on add sees false, sets the lock and opens the input screen, and a
        // second tap before onResume sees true and does nothing. Any other item resets the lock
        // before the tap is passed on.
        boolean menuWasLocked = addAttackClicked; // trigger lock on menu
        addAttackClicked = true;

        int id = item.getItemId();
        if (id == R.id.action_add) {
            if (menuWasLocked) {
                return true;
            }
            Intent intent = new Intent(this, AttackInputActivity.class);
            startActivityForResult(intent, ACTIVITY_SCREEN_INPUT);
            return true;
        } else if (id == R.id.action_buddy) {
            if (menuWasLocked) {
                return true;
            }
            showMigraineBuddy();
            return true;
        }

        addAttackClicked = false;
        return super.onOptionsItemSelected(item);
    }

    private void showGreeting() {
        DateTime date = new DateTime();
        int hour = date.getHourOfDay();
        String message = "";

        // The checks run in order, so overlaps go to the earlier branch: 6 to 11 is morning, 12 to
        // 13 noon, 14 to 17 afternoon, 18 to 23 evening, and 0 to 5 gets the general greeting.
        if (hour > 5 && hour < 12) {
            message = getString(R.string.daytime_morning);
        } else if (hour > 11 && hour < 14) {
            message = getString(R.string.daytime_noon);
        } else if (hour > 12 && hour < 18) {
            message = getString(R.string.daytime_afternoon);
        } else if (hour > 17 && hour < 24) {
            message = getString(R.string.daytime_evening);
        } else {
            message = getString(R.string.daytime_general);
        }

        Person person = Person.getCurrentPerson();
        // The first name goes on a new line after a comma, and only when a current person with a
        // name exists.
        if (person != null && person.hasName()) {
            message = message + ",\n" + person.getFirstname();
        }

        TextView textView = findViewById(R.id.welcome_message);
        textView.setText(message);
    }

    // Setup Bottom Area
    public void onClickThisYearBtn(View v) {
        DateTime today = new DateTime();
        showEvaluationForYear(today.getYear());
    }

    public void onClickLastYearBtn(View v) {
        DateTime today = new DateTime();
        // Opens the evaluation for the calendar year before the current one.
        showEvaluationForYear(today.getYear() - 1);
    }

    // Overrides
    @Override
    protected void updateData() {
        setupStats();
        setupRelaxationHint();
        showGreeting();
    }
}
