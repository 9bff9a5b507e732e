package de.britevex.migraene_app.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import de.britevex.migraene_app.R;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * Small helpers shared by the whole app: the common log tag, dialogs and conversions.
 */
public class Utils {

    public static final String TAG = "MigraineApp";

    /**
     * Shows a warning when the developer options of the device are switched on.
     */
    public static void checkAndShowDeveloperModeWarning(Activity activity) {
        if (Settings.Global.getInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 0) {
            return;
        }
        showDialogWithOk(activity.getString(R.string.hint), "Die Entwickleroptionen dieses Geräts sind eingeschaltet. "
                + "Einstellungen wie \"Aktivitäten nicht speichern\" können die App und ihre Erinnerungen stören.", activity);
    }

    /**
     * The date as ISO 8601 text with the time zone offset, e.g. 2021-03-01T18:00:00.000+01:00.
     */
    public static String jsonFormattedDate(Date date) {
        return new DateTime(date).toString();
    }

    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }

    public static void showDialogWithOk(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
