/*
 * Gson-mapped choice with an id, its display prompt and the id of the question it points to.
 */
package org.galtafen.model.questions;

import com.google.gson.annotations.SerializedName;

public class AnswerOption {
    @SerializedName("id")
    public String id;

    @SerializedName("prompt")
    public String prompt;

    @SerializedName("nextQuestionId")
    public String nextQuestionId;
}
