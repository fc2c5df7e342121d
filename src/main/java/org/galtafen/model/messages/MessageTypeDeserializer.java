/*
 * Gson adapter that turns MessageContent.Type into its numeric id and back, so SICK is written as
 * 301 and 301 is read as SICK.
 */
package org.galtafen.model.messages;

import com.google.gson.JsonParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class MessageTypeDeserializer implements JsonSerializer<MessageContent.Type>, JsonDeserializer<MessageContent.Type> {
    @Override
    public MessageContent.Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An id with no matching Type yields null rather than an error, while a non-numeric
        // element makes getAsInt throw.
        return MessageContent.Type.fromKey(json.getAsInt());
    }

    @Override
    public JsonElement serialize(MessageContent.Type type, java.lang.reflect.Type typeOfType, JsonSerializationContext context) {
        return new JsonPrimitive(type.getId());
    }
}
