/*
 * Wraps an object as a JSON object with CLASSNAME and INSTANCE keys, so it can be read back as its
 * runtime class when only a supertype is declared. serialize records the runtime class name beside
 * the context's serialization of the object. deserialize loads the named class, checks it against
 * the requested type and binds INSTANCE to it.
 */
package org.galtafen.utils;

import com.google.gson.JsonParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Serializes / deserializes a specified type of object, including its class name, so that it can be deserialized
 * without knowing the specific type.
 */
public class CustomTypeAdapter<T> implements JsonSerializer, JsonDeserializer {
    @Override
    public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject o = json.getAsJsonObject();

        Class<?> clazz;

        try {
            // A missing CLASSNAME key makes get return null, and the resulting
            // NullPointerException is not caught by the handler below.
            final String classname = o.get("CLASSNAME").getAsString();
            // initialize=false loads the class without running its static initializers; the name
            // is resolved through this adapter's class loader.
            clazz = Class.forName(classname, false, CustomTypeAdapter.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new JsonParseException(e.getMessage());
        }

        Class<?> expected = TypeToken.get(type).getRawType();
        // Example: a requested type of Question with CLASSNAME naming ChoiceQuestion passes,
        // because the subclass is assignable to its base; the reverse pairing is rejected.
        if (!expected.isAssignableFrom(clazz)) {
            throw new JsonParseException("Class " + clazz.getName() + " is not assignable to " + expected.getName());
        }

        JsonElement elem = o.get("INSTANCE");

        // An absent INSTANCE key yields null rather than an error.
        return elem == null ? null : context.deserialize(elem, clazz);
    }

    @Override
    public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject retValue = new JsonObject();
        final String className = src.getClass().getName();
        retValue.addProperty("CLASSNAME", className);
        JsonElement elem = context.serialize(src);
        retValue.add("INSTANCE", elem);
        return retValue;
    }
}
