/*
 * Question subtype that QuestionsDeserializer builds for typeId "choice". It adds AnswerOption
 * entries, a minimum selection count (0 when absent), a note, and shuffle and single-selection
 * flags.
 */
package org.galtafen.model.questions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChoiceQuestion extends Question {
    @SerializedName("options")
    public List<AnswerOption> options;

    @SerializedName("minSelections")
    public int minSelections;

    @SerializedName("note")
    public String note;

    @SerializedName("isShuffled")
    public boolean isShuffled;

    @SerializedName("isSingleSelection")
    public boolean isSingleSelection;
}
