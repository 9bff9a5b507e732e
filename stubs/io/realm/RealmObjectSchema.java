// Stand-in for Realm's RealmObjectSchema: the field names of one stored class. A field added here
// gets its type's default value (0, false or null) in every stored row.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class RealmObjectSchema {
    private final JsonObject table;

    RealmObjectSchema(JsonObject table) {
        this.table = table;
    }

    public boolean hasField(String fieldName) {
        return table.getAsJsonArray("fields").contains(new JsonPrimitive(fieldName));
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        JsonElement value = JsonNull.INSTANCE;
        if (fieldType == boolean.class) {
            value = new JsonPrimitive(false);
        } else if (fieldType.isPrimitive()) {
            value = new JsonPrimitive(0);
        }
        table.getAsJsonArray("fields").add(fieldName);
        for (JsonElement row : table.getAsJsonArray("rows")) {
            row.getAsJsonObject().add(fieldName, value);
        }
        return this;
    }
}
