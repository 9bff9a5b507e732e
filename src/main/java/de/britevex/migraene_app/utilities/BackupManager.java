/*
 * Writes every stored record of eight model types from the default Realm to one JSON string, and
 * restores such a string back into the database. createBackup copies each type's query results out
 * of Realm into a BackupObject and serializes it. importBackup parses the text into a
 * BackupObject, then deletes and refills all eight types in one transaction. The two methods use
 * the same date pattern, so a backup made here can be read back by importBackup.
 */
package de.britevex.migraene_app.utilities;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.britevex.migraene_app.model.Attack;
import de.britevex.migraene_app.model.Hit6Score;
import de.britevex.migraene_app.model.Medication;
import de.britevex.migraene_app.model.MidasScore;
import de.britevex.migraene_app.model.PgicScore;
import de.britevex.migraene_app.model.RelaxationEvent;
import de.britevex.migraene_app.model.SpecialEventCounter;
import de.britevex.migraene_app.model.WhodasScore;

import io.realm.Realm;

public class BackupManager {

    private static String TAG = "BackupManager";

    public static void importBackup(String jsonString, Context context){

        if (context == null) {
            return;
        }

        // Empty input is ignored without touching the database.
        if (jsonString == null || jsonString.length() == 0) {
            return;
        }

        // A quick check that the text looks like a backup before anything is deleted; any text
        // containing the word passes.
        if (!jsonString.contains("attacks")) {
            return;
        }

        Log.d(TAG, "start import");

        // The int adapter makes an int field holding anything but a JSON number fail the parse,
        // and a parse error is thrown before the Realm is opened, so the database stays unchanged.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .registerTypeAdapter(int.class, new IntDeserializer())
                .create();

        final BackupObject backupObject = gson.fromJson(jsonString, BackupObject.class);

        Realm realm = Realm.getDefaultInstance();

        // Clearing and copying are one transaction: if a copy fails, executeTransaction cancels
        // it and the existing data stays in place.
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    clearDatabase(realm);
                    realm.copyToRealm(backupObject.attacks);
                    realm.copyToRealm(backupObject.medications);
                    realm.copyToRealm(backupObject.midas);
                    realm.copyToRealm(backupObject.relaxations);
                    realm.copyToRealm(backupObject.hit6);
                    realm.copyToRealm(backupObject.special);
                    realm.copyToRealm(backupObject.pgicScores);
                    realm.copyToRealm(backupObject.whodasScores);
                }
            });
        } finally {
            // Closing in finally releases the instance even when the transaction throws; the
            // exception still reaches the caller.
            realm.close();
        }

        Log.d(TAG, "" + backupObject);

    }

    /**
     * Must cover every type imported in importBackup, or old rows would remain beside the restored
     * ones. Runs inside importBackup's transaction.
     */
    private static void clearDatabase(Realm realm){
        Log.d(TAG, "clearDatabase");

        realm.delete(Attack.class);
        realm.delete(Medication.class);
        realm.delete(RelaxationEvent.class);
        realm.delete(MidasScore.class);
        realm.delete(Hit6Score.class);
        realm.delete(PgicScore.class);
        realm.delete(WhodasScore.class);
        realm.delete(SpecialEventCounter.class);
    }

    /**
     * copyFromRealm returns unmanaged copies, so the icon rewrite below changes only the exported
     * data and needs no transaction.
     */
    public static String createBackup(){
        Log.d(TAG, "createBackup");

        Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

        Realm realm = Realm.getDefaultInstance();

        BackupObject backupObject = new BackupObject();
        backupObject.attacks = realm.copyFromRealm(Attack.getAllAttacks());
        backupObject.medications = realm.copyFromRealm(Medication.getAllMedications());
        backupObject.relaxations = realm.copyFromRealm(RelaxationEvent.getAllEventsSortedByDate());
        backupObject.midas = realm.copyFromRealm(MidasScore.getAllMidasEntries());
        backupObject.hit6 = realm.copyFromRealm(Hit6Score.getAll());
        backupObject.pgicScores = realm.copyFromRealm(PgicScore.getAll());
        backupObject.whodasScores = realm.copyFromRealm(WhodasScore.getAll());
        backupObject.special = realm.copyFromRealm(SpecialEventCounter.getAll());

        // An icon string longer than one character is replaced in the export by the string form of
        // the attack's weather data icon; each attack needs a date here, because its date is
        // logged first.
        for (Attack a : backupObject.attacks) {
            Log.d(TAG, a.getDate().toLocaleString() + " icon: " + a.getWeatherIcon());
            if (a.getWeatherIcon() != null && a.getWeatherIcon().length() > 1) {
                a.setWeatherIcon(a.getWeatherData().getIcon().toString());
                Log.d(TAG, "  -- changed to: " + a.getDate().toLocaleString() + " icon: " + a.getWeatherIcon());
            }
        }

        String res = gson.toJson(backupObject);
        Log.d(TAG, res);
        // Closed only after serialization, once the detached copies have been turned into JSON.
        realm.close();

        return res;
    }

}
