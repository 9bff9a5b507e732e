package de.britevex.migraene_app.model;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Each step checks the current schema instead of oldVersion. This lets the migration run from any
 * earlier version and also be repeated. Class and field names must match the model classes
 * exactly.
 */
class MigraineMigration implements RealmMigration {
    private static final String TAG = "MigraineMigration";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Log.d(TAG, "migrate from " + oldVersion + " to " + newVersion);
        RealmSchema schema = realm.getSchema();

        // Only the first gdbk field is checked. All three fields are always added together, so
        // having one implies having the others.
        if (!schema.get("Attack").hasField("gdbkWorkValue")) {
            Log.d(TAG, "performMigration: need to add gdbk fields");
            // Primitive int fields are required in Realm, so existing Attack rows get 0 for each
            // new field.
            schema.get("Attack").addField("gdbkWorkValue", int.class);
            schema.get("Attack").addField("gdbkHomeValue", int.class);
            schema.get("Attack").addField("gdbkFreetimeValue", int.class);
        }
        // schema.get returns null for a class that does not exist yet, so a missing class means it
        // must be created here.
        if (schema.get("ZdgTrackingRequest") == null) {
            RealmObjectSchema lpsObjectSchema = schema.create("ZdgTrackingRequest");
            lpsObjectSchema.addField("timeInterval", int.class);
            lpsObjectSchema.addField("eventTypeString", String.class);
            lpsObjectSchema.addField("requestUid", String.class);
            lpsObjectSchema.addField("date", Date.class);
            lpsObjectSchema.addField("sent", boolean.class);
        }
        if (schema.get("ZdgQuestionnaireRequest") == null) {
            RealmObjectSchema lpsObjectSchema = schema.create("ZdgQuestionnaireRequest");
            lpsObjectSchema.addField("json", String.class);
            lpsObjectSchema.addField("requestUid", String.class);
            lpsObjectSchema.addField("date", Date.class);
            lpsObjectSchema.addField("sent", boolean.class);
        }
        if (schema.get("Hit6Score") == null) {
            RealmObjectSchema lpsObjectSchema = schema.create("Hit6Score");
            lpsObjectSchema.addField("date", Date.class);
            lpsObjectSchema.addField("score", int.class);
        }
        if (schema.get("SpecialEventCounter") == null) {
            RealmObjectSchema lpsObjectSchema = schema.create("SpecialEventCounter");
            lpsObjectSchema.addField("date", Date.class);
            lpsObjectSchema.addField("name", String.class);
            lpsObjectSchema.addField("value", String.class);
        }
        if (schema.get("PgicScore") == null) {
            RealmObjectSchema lpsObjectSchema = schema.create("PgicScore");
            lpsObjectSchema.addField("date", Date.class);
            lpsObjectSchema.addField("score", int.class);
        }
        // The twelve question fields must match the model fields one to one. Each one starts at 0
        // in any existing rows.
        if (schema.get("WhodasScore") == null) {
            RealmObjectSchema lpsObjectSchema = schema.create("WhodasScore");
            lpsObjectSchema.addField("date", Date.class);
             lpsObjectSchema.addField("question1", int.class);
             lpsObjectSchema.addField("question2", int.class);
             lpsObjectSchema.addField("question3", int.class);
             lpsObjectSchema.addField("question4", int.class);
             lpsObjectSchema.addField("question5", int.class);
             lpsObjectSchema.addField("question6", int.class);
             lpsObjectSchema.addField("question7", int.class);
             lpsObjectSchema.addField("question8", int.class);
             lpsObjectSchema.addField("question9", int.class);
            lpsObjectSchema.addField("question10", int.class);
            lpsObjectSchema.addField("question11", int.class);
            lpsObjectSchema.addField("question12", int.class);
        }
    }
}
