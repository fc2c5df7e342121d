/*
 * Gson-mapped reply to posting a sick report: an id, an illness id and a QuestionsPrompt object.
 */
package org.galtafen.model;

import org.galtafen.model.questions.QuestionsPrompt;

import com.google.gson.annotations.SerializedName;

public class SickReportPostResponse {

    @SerializedName("id")
    public String id;

    @SerializedName("illnessId")
    public String illnessId;

    @SerializedName("questionsPrompt")
    public QuestionsPrompt questionsPrompt;
}
