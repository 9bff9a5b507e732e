package de.britevex.migraene_app.zdg.utilities;

import android.util.Log;

import de.britevex.migraene_app.model.DatabaseManager;
import de.britevex.migraene_app.utilities.SkConfig;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.zdg.model.ZdgTrackingRequest;

import io.realm.Realm;

import java.util.Date;

/**
 * Records usage events as stored rows, then starts a background upload pass.
 */
public class ZdgTrackingManager {

    private static final String TAG = "ZdgTrackingManager";


    // event types
    private static String sessionStart = "start";
    private static String sessionEnd = "finish";
    private static String report = "report";
    private static String export = "export";
    private static String survey = "survey";


    // used for event duration
    private static long timeStart = 0;
    /**
     * Marker for "no duration". `ZdgTrackingRequest.hasDuration` compares against it, and then no
     * "duration" field is sent.
     */
    public static int timeIntervalNone = -1;

    /**
     * Tracks an event with time-interval none.
     *
     * @param eventType with one of the event types as string.
     */
    private static void trackEvent(final String eventType) {
        trackEvent(eventType, timeIntervalNone);
    }

    /**
     * Creates a tracking request and triggers the request worker.
     *
     * @param eventType    One of the event types as string.
     * @param timeInterval A time duration corresponding to this event.
     */
    private static void trackEvent(final String eventType, final long timeInterval) {
        Log.d(TAG, "trackEvent: " + eventType);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ZdgTrackingRequest trackingRequest = DatabaseManager.createTrackingRequest();
                trackingRequest.realmSet$eventTypeString(eventType);
                try {
                    // If the interval does not fit in an int, such as a session end without a
                    // recorded start, no duration is stored.
                    trackingRequest.realmSet$timeInterval(Utils.safeLongToInt(timeInterval));
                } catch (IllegalArgumentException e) {
                    trackingRequest.realmSet$timeInterval(timeIntervalNone);
                }
            }
        });
        realm.close();
        // trigger background task, once the new row is committed
        ZdgRequestWorker.trigger();
    }

    /**
     * Tracks a session start. This event has time interval none.
     */
    public static void trackSessionStart() {
        // Recorded even while ZDG is disabled, so a session end tracked after enabling still
        // measures from the real start.
        timeStart = new Date().getTime();  // keep this line before if
        if (!SkConfig.getInstance().isZdgEnabled()) return;
        trackEvent(sessionStart);
    }

    /**
     * Tracks a session end. This event has a time interval corresponding to the session duration.
     */
    public static void trackSessionEnd() {
        if (!SkConfig.getInstance().isZdgEnabled()) return;
        long timeEnd = new Date().getTime();
        // In milliseconds: a 90 s session gives 90000. If no session start was recorded,
        // `timeStart` is 0, the interval is the whole epoch time, and that exceeds int range.
        long timeInterval = timeEnd - timeStart;
        trackEvent(sessionEnd, timeInterval);
    }

    public static void trackReport() {
        if (!SkConfig.getInstance().isZdgEnabled()) return;
        trackEvent(report);
    }

    public static void trackExport() {
        if (!SkConfig.getInstance().isZdgEnabled()) return;
        trackEvent(export);
    }

    public static void trackSurvey() {
        if (!SkConfig.getInstance().isZdgEnabled()) return;
        trackEvent(survey);
    }

}
