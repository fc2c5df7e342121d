/*
 * Gson-mapped questionnaire: an id, its Question list (built per subtype when
 * QuestionsDeserializer is registered), and the finishing text and caption.
 */
package org.galtafen.model.questions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionsPrompt {
    @SerializedName("id")
    public String id;

    @SerializedName("questions")
    public List<Question> questions;

    @SerializedName("finishedText")
    public String finishedText;

    @SerializedName("finishedCaption")
    public String finishedCaption;
}
