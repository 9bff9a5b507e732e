/*
 * Sets up and exposes the app's Realm database. init registers the application context with Realm,
 * installs the default configuration with schema version 7 and MigraineMigration, logs the file
 * location and size, and optionally seeds dummy data. Every other method reaches the database
 * through getDefaultInstance, which runs init itself if Realm reports it is not ready. The create
 * methods insert new managed objects, so they must run between start and finish (or cancel), which
 * open and close a write transaction on the calling thread's Realm.
 */
package de.britevex.migraene_app.model;

import android.util.Log;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.utilities.Utils;
import de.britevex.migraene_app.zdg.model.ZdgQuestionnaireRequest;
import de.britevex.migraene_app.zdg.model.ZdgTrackingRequest;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class DatabaseManager
{
    private static final String TAG = "DatabaseManager";

    /**
     * Only controls dummy data seeding in init, and nothing here sets it to true.
     */
    private static boolean isSimulationEnabled = false;

    public static void init()
    {
        Realm.init(MigraineApplication.getContext());

        // The default configuration must be installed before the getDefaultInstance calls below,
        // because only then do they open the file with this schema version and migration.
        performMigration();

        Log.d(TAG, "path: " + Realm.getDefaultInstance().getPath());
        Log.d(TAG, "filename: " + Realm.getDefaultInstance().getConfiguration().getRealmFileName());

        // The length is in bytes and is only logged.
        File realmFile = new File(Realm.getDefaultInstance().getPath());
        Log.d(TAG, "size: " + realmFile.length() + "B");

        if (isSimulationEnabled)
            SimulationDataManager.createDummyData();
    }

    private static void performMigration()
    {
        Log.d(TAG, "performMigration: ");

        // Schema version 7 is compared with the stored file's version, and an older file is
        // upgraded through MigraineMigration when it is first opened. Allowing writes on the UI
        // thread lets start and finish run on the main thread without Realm refusing the
        // transaction.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                                              .schemaVersion(7)
                                              .allowWritesOnUiThread(true)
                                              .migration(new MigraineMigration())
                                              .build());
    }

    /**
     * Returns the Realm for the calling thread. If Realm throws IllegalStateException, for example
     * when no default configuration is set yet, init runs and the call is retried once. A second
     * failure propagates to the caller.
     */
    public static Realm getDefaultInstance() {
        try {
            return Realm.getDefaultInstance();
        }
        catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException ");
            init();
        }
        return Realm.getDefaultInstance();
    }

    /**
     * createObject needs an open write transaction on this thread, so callers call start first and
     * finish or cancel afterwards. The same holds for each create method below. The returned
     * object is managed and becomes permanent once the transaction commits.
     */
    public static Attack createAttack()
    {
        Realm realm = getDefaultInstance();
        return realm.createObject(Attack.class);
    }

    public static MidasScore createMidasScore()
    {
        Realm realm = getDefaultInstance();
        return realm.createObject(MidasScore.class);
    }

    public static Hit6Score createHit6Score()
    {
        Realm realm = getDefaultInstance();
        return realm.createObject(Hit6Score.class);
    }

    public static PgicScore createPgicScore()
    {
        Realm realm = getDefaultInstance();
        return realm.createObject(PgicScore.class);
    }

    public static WhodasScore createWhodasScore()
    {
        Realm realm = getDefaultInstance();
        return realm.createObject(WhodasScore.class);
    }

    public static SpecialEventCounter createSpecialEvent()
    {
        Realm realm = getDefaultInstance();
        return realm.createObject(SpecialEventCounter.class);
    }

    public static Medication createMedication()
    {
        Realm realm = getDefaultInstance();
        return realm.createObject(Medication.class);
    }

    public static Person createPerson()
    {
        Realm realm = getDefaultInstance();
        return realm.createObject(Person.class);
    }

    public static RelaxationEvent createRelaxationEvent()
    {
        Realm realm = getDefaultInstance();
        return realm.createObject(RelaxationEvent.class);
    }

    /**
     * Unlike the other create methods, this one stamps the request with the current time and a
     * random UUID string, so each request has a distinct identifier from the moment it is created.
     */
    public static ZdgTrackingRequest createTrackingRequest()
    {
        Realm realm = getDefaultInstance();
        ZdgTrackingRequest request = realm.createObject(ZdgTrackingRequest.class);
        request.realmSet$date(new Date());
        request.realmSet$requestUid(UUID.randomUUID().toString());
        return request;
    }

    public static ZdgQuestionnaireRequest createQuestionnaireRequest()
    {
        Realm realm = getDefaultInstance();
        ZdgQuestionnaireRequest request = realm.createObject(ZdgQuestionnaireRequest.class);
        request.realmSet$date(new Date());
        request.realmSet$requestUid(UUID.randomUUID().toString());
        return request;
    }

    /**
     * A second start while a transaction is open does nothing, instead of asking Realm for a
     * nested transaction, which it rejects.
     */
    public static void start()
    {
        Log.i(Utils.TAG, "[DatabaseManager] start: ");

        Realm realm = getDefaultInstance();

        if (!realm.isInTransaction())
            realm.beginTransaction();
    }

    public static boolean isInTransaction()
    {
        Realm realm = getDefaultInstance();
        return realm.isInTransaction();
    }

    /**
     * Commits only if a transaction is open, so calling finish without start does nothing.
     */
    public static void finish()
    {
        Log.i(Utils.TAG, "[DatabaseManager] finish: ");

        Realm realm = getDefaultInstance();

        if (realm.isInTransaction())
            realm.commitTransaction();
    }

    /**
     * Discards every change made since start, including objects from the create methods. With no
     * open transaction it does nothing.
     */
    public static void cancel()
    {
        Log.i(Utils.TAG, "[DatabaseManager] cancel: ");

        Realm realm = getDefaultInstance();

        if (realm.isInTransaction())
            realm.cancelTransaction();
    }
}
