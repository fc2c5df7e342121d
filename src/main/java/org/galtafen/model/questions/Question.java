/*
 * Base Gson-mapped question; QuestionsDeserializer reads typeId to choose the subclass. isOptional
 * is a boxed Boolean, so it stays null when the key is absent.
 */
package org.galtafen.model.questions;

import com.google.gson.annotations.SerializedName;

public class Question {
    @SerializedName("typeId")
    public String typeId;

    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("prompt")
    public String prompt;

    @SerializedName("nextQuestionId")
    public String nextQuestionId;

    @SerializedName("isOptional")
    public Boolean isOptional;
}
