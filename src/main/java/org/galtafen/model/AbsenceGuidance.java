/*
 * Gson-mapped guidance about keeping a child off school for a matched complaint, with helpers that
 * turn it into display sentences. The probability arrives as a string and is read as an int, which
 * getRelevanceText then sorts into a label.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class AbsenceGuidance {
    @SerializedName("matchedComplaint")
    public ComplaintType matchedComplaint;
    @SerializedName("guidanceText")
    public String guidanceText;
    @SerializedName("matchProbability")
    private String matchProbability;
    @SerializedName("notes")
    public String notes;
    @SerializedName("source")
    public AbsenceGuidanceSource source;

    /**
     * A null guidanceText means no absence is needed. Otherwise the text is spliced into a
     * sentence, so "for two days" gives "... should be kept off school for two days."
     */
    public String getFullGuidanceText(String dependentFirstName) {
        if (guidanceText == null) {
            return dependentFirstName + " does not need to be kept off school for this.";
        } else {
            return dependentFirstName + " should be kept off school " + guidanceText + ".";
        }
    }

    /**
     * Missing or non-numeric text gives 0, because Integer.valueOf throws NumberFormatException
     * for null too.
     */
    public int getMatchProbability() {
        try {
            return Integer.valueOf(matchProbability);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setMatchProbability(int value) {
        matchProbability = String.valueOf(value);
    }

    /**
     * Exactly 100 gives definitely, above 75 (including anything over 100) probably, 51–75
     * possibly, and the rest might be. For example, 80 gives "80% match - probably relevant".
     */
    public String getRelevanceText() {
        int probability = getMatchProbability();
        String matchText = "" + probability + "% match - ";
        if (probability == 100) {
            matchText += "definitely";
        } else if (probability > 75) {
            matchText += "probably";
        } else if (probability > 50) {
            matchText += "possibly";
        } else {
            matchText += "might be";
        }
        matchText += " relevant";
        return matchText;
    }

    public String toString() {
        return guidanceText;
    }
}
