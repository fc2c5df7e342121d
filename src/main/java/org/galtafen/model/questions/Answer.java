/*
 * Gson-mapped record pairing a question id with two lists of option ids: one giving an order, one
 * giving the selection.
 */
package org.galtafen.model.questions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Answer {
    @SerializedName("questionId")
    public String questionId;

    @SerializedName("optionIdOrder")
    public List<String> optionIdOrder;

    @SerializedName("selectedOptionIds")
    public List<String> selectedOptionIds;
}
