/*
 * Question subtype for typeId "rangeChoice" whose options are integers. Suffix and singular suffix
 * strings, a note and a nullable initial selection go with them.
 */
package org.galtafen.model.questions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RangeQuestion extends Question {
    @SerializedName("options")
    public List<Integer> options;

    @SerializedName("suffix")
    public String suffix;

    @SerializedName("suffixSingular")
    public String suffixSingular;

    @SerializedName("note")
    public String note;

    @SerializedName("initialSelection")
    public Integer initialSelection;
}
