/*
 * Gson-mapped complaint type with its id, type label, a noun phrase template and the most common
 * noun phrase.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class ComplaintType {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("nounPhraseTemplate")
    public String nounPhraseTemplate;
    @SerializedName("mostCommonNounPhrase")
    public String mostCommonNounPhrase;
}
