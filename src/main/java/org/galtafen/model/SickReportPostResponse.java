package org.galtafen.model;

import org.galtafen.model.questions.QuestionsPrompt;

import q7.SerialName;

/**
 * Reply to posting a sick report, carrying the ids the server assigned.
 */
public class SickReportPostResponse {

    @SerialName("id")
    public String id;

    @SerialName("illnessId")
    public String illnessId;

    @SerialName("questionsPrompt")
    public QuestionsPrompt questionsPrompt;
}
