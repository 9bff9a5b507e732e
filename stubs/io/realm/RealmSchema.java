// Stand-in for Realm's RealmSchema: the stored classes, looked up by their simple class name.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class RealmSchema {
    private final JsonObject tables;

    RealmSchema(JsonObject tables) {
        this.tables = tables;
    }

    /**
     * Returns null when the file holds no such class.
     */
    public RealmObjectSchema get(String className) {
        return tables.has(className) ? new RealmObjectSchema(tables.getAsJsonObject(className)) : null;
    }

    public RealmObjectSchema create(String className) {
        JsonObject table = new JsonObject();
        table.add("fields", new JsonArray());
        table.add("rows", new JsonArray());
        tables.add(className, table);
        return new RealmObjectSchema(table);
    }
}
