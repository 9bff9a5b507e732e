// Stand-in for Realm's DynamicRealm: during a migration it gives access to the stored file's
// tables by class name, before they are read into model objects.
package io.realm;

import com.google.gson.JsonObject;

public class DynamicRealm {
    private final JsonObject tables;

    DynamicRealm(JsonObject tables) {
        this.tables = tables;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(tables);
    }
}
