/*
 * Brings an older Realm database up to the current schema. It does not branch on oldVersion or
 * newVersion; each step instead checks the live schema and adds only what is missing, so running
 * it again on an up-to-date database changes nothing. It adds three int fields to the existing
 * Attack class and creates six classes if they are absent.
 */
package de.britevex.migraene_app.model;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

class MigraineMigration implements RealmMigration {
    private static final String TAG = "MigraineMigration";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Log.d(TAG, "migrate from " + oldVersion + " to " + newVersion);
        RealmSchema schema = realm.getSchema();

        // The presence of gdbkWorkValue alone is taken to mean that all three gdbk fields exist.
        // Attack itself must already be in the schema, because get returns null for an unknown
        // class and the call would fail.
        if (!schema.get("Attack").hasField("gdbkWorkValue")) {
            Log.d(TAG, "performMigration: need to add gdbk fields");
            schema.get("Attack").addField("gdbkWorkValue", int.class);
            schema.get("Attack").addField("gdbkHomeValue", int.class);
            schema.get("Attack").addField("gdbkFreetimeValue", int.class);
        }
        // Each class is created only when it is entirely missing; a field added later to a class
        // that already exists would not be added by these blocks.
        if (schema.get("ZdgTrackingRequest") == null) {
            RealmObjectSchema objectSchema = schema.create("ZdgTrackingRequest");
            objectSchema.addField("timeInterval", int.class);
            objectSchema.addField("eventTypeString", String.class);
            objectSchema.addField("requestUid", String.class);
            objectSchema.addField("date", Date.class);
            objectSchema.addField("sent", boolean.class);
        }
        if (schema.get("ZdgQuestionnaireRequest") == null) {
            RealmObjectSchema objectSchema = schema.create("ZdgQuestionnaireRequest");
            objectSchema.addField("json", String.class);
            objectSchema.addField("requestUid", String.class);
            objectSchema.addField("date", Date.class);
            objectSchema.addField("sent", boolean.class);
        }
        if (schema.get("Hit6Score") == null) {
            RealmObjectSchema objectSchema = schema.create("Hit6Score");
            objectSchema.addField("date", Date.class);
            objectSchema.addField("score", int.class);
        }
        if (schema.get("SpecialEventCounter") == null) {
            RealmObjectSchema objectSchema = schema.create("SpecialEventCounter");
            objectSchema.addField("date", Date.class);
            objectSchema.addField("name", String.class);
            objectSchema.addField("value", String.class);
        }
        if (schema.get("PgicScore") == null) {
            RealmObjectSchema objectSchema = schema.create("PgicScore");
            objectSchema.addField("date", Date.class);
            objectSchema.addField("score", int.class);
        }
        // WhodasScore holds a date and one int answer for each of twelve questions.
        if (schema.get("WhodasScore") == null) {
            RealmObjectSchema objectSchema = schema.create("WhodasScore");
            objectSchema.addField("date", Date.class);
             objectSchema.addField("question1", int.class);
             objectSchema.addField("question2", int.class);
             objectSchema.addField("question3", int.class);
             objectSchema.addField("question4", int.class);
             objectSchema.addField("question5", int.class);
             objectSchema.addField("question6", int.class);
             objectSchema.addField("question7", int.class);
             objectSchema.addField("question8", int.class);
             objectSchema.addField("question9", int.class);
            objectSchema.addField("question10", int.class);
            objectSchema.addField("question11", int.class);
            objectSchema.addField("question12", int.class);
        }
    }
}
