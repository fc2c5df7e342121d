/*
 * Gson-mapped group of Answer records tied to a prompt id, with a completion flag that is false
 * when the key is absent.
 */
package org.galtafen.model.questions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnswerSet {
    @SerializedName("questionsPromptId")
    public String questionsPromptId;

    @SerializedName("isComplete")
    public boolean isComplete;

    @SerializedName("answers")
    public List<Answer> answers;
}
