/*
 * Sets up app-wide state when the process starts and keeps a static reference to the Application,
 * so code without its own Context can reach one through getContext. The reference is stored in the
 * constructor, before onCreate runs, and onCreate falls back to getApplicationContext if it is
 * somehow still null. onCreate then runs the startup steps in a fixed order: database init, config
 * status logging, notification channel creation, a one-time reminder date on first start,
 * resetting reminder notifications, and finally registering the process lifecycle observer.
 */
package de.britevex.migraene_app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.utilities.reminders.ReminderManager;

import org.joda.time.DateTime;

import java.util.Date;

public class MigraineApplication extends Application {
    private static final String TAG = "MigraineApplication";
    /**
     * Stays null until the constructor runs; because setContext ignores null, once set it can be
     * replaced but never cleared.
     */
    private static Context sContext;
    private MigraineLifecycleObserver lifecycleObserver;

    public static boolean hasContext() {
        return (sContext != null);
    }
    /**
     * A null argument is silently ignored, so callers cannot reset the stored context.
     */
    public static void setContext (Context value) {
        if (value == null)
            return;
        sContext = value;
    }
    public static Context getContext () {
        return sContext;
    }

    public MigraineApplication() {
        super();
        // Assigning here, rather than in onCreate, makes getContext usable by anything created
        // before onCreate.
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (sContext == null) {
            // This should never happen
            Log.e(TAG, "onCreate: application context not set");
            setContext(getApplicationContext());
        }
        Log.d(TAG, "-------- START UP --------");
        Log.i(Utils.TAG, "[MigraineApplication] onCreate: -------- START UP --------");
        // Init DatabaseManager
        DatabaseManager.init();

        // Init some configs in Sharedpref
        SkConfig.getInstance().logZdgStatus();

        // Create notification reminder channels
        ReminderManager.getInstance().createNotificationChannels(this);

        // Init midas notification date
        if (SkConfig.getInstance().isFirstStart()) {
            Log.d(TAG, "onCreate - isFirstStart");
            // Three months ahead at 18:00, e.g. a first start at 10:30 on 5 January gives 5 April
            // 18:00; seconds and milliseconds are kept from now, and Joda clamps the day, so 30
            // November becomes 28 or 29 February.
            Date start = DateTime.now().plusMonths(3).withHourOfDay(18).withMinuteOfHour(0).toDate();
            SkConfig.getInstance().setMidasReminderDate(start);
        }

        // Reset the reminder notifications on every startup
        ReminderManager.getInstance().resetNotifications(this);

        // init the listener to check whether the app is visible or not
        lifecycleObserver = new MigraineLifecycleObserver();
        // The field keeps a strong reference to the observer for the life of the process;
        // ProcessLifecycleOwner delivers app-wide start/stop events, not per-activity ones.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(Utils.TAG, "[MigraineApplication] onLowMemory: ");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.i(Utils.TAG, "[MigraineApplication] onTrimMemory: ");
    }

    protected void initAcra() {
    }
}
