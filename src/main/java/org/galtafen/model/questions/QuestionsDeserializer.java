/*
 * Gson deserializer that picks the concrete Question subclass from the object's typeId string,
 * then lets the context bind the same object to that class. An unrecognised typeId raises
 * JsonParseException carrying the whole JSON text.
 */
package org.galtafen.model.questions;

import com.google.gson.JsonParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Deserializes a json element to a question type
 */
public class QuestionsDeserializer implements JsonDeserializer<Question> {

    @Override
    public Question deserialize(JsonElement json, Type type,
                                      JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        // A missing typeId key makes get return null, so getAsString throws NullPointerException
        // here instead of reaching the default case.
        String typeId = jsonObject.get("typeId").getAsString();
        Class<? extends Question> questionClass;

        switch(typeId) {
            case "choice":
                questionClass = ChoiceQuestion.class;
                break;

            case "rangeChoice":
                questionClass = RangeQuestion.class;
                break;

            case "consent":
                questionClass = ConsentQuestion.class;
                break;

            default:
                throw new JsonParseException("Cannot determine type of question for: " + json.toString());
        }

        // Binding through the concrete class avoids handing Question.class back to the context,
        // which would re-enter this deserializer if it is registered only for Question.
        return context.deserialize(jsonObject, questionClass);
    }
}
