/*
 * Gson deserializer for int fields, used by the backup import. Only a JSON number is accepted and
 * read with getAsInt; any other element, such as a string, object or array, throws
 * JsonParseException and aborts the parse.
 */
package de.britevex.migraene_app.utilities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

class IntDeserializer implements JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement element, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        if (element.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = element.getAsJsonPrimitive();
            if (jsonPrimitive.isNumber()) {
                //handle number
                return jsonPrimitive.getAsInt();
            }
        }
        throw new JsonParseException("Wrong Integer");

    }
}
