/*
 * Dependent person with school links and the phrasing overrides used in prompts. isSelected is
 * transient, so Gson neither reads nor writes it.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class Dependent extends Person {
    public transient boolean isSelected;

    @SerializedName("lastName")
    public String lastName;
    @SerializedName("schoolId")
    public String schoolId;
    @SerializedName("school")
    public School school;
    @SerializedName("schoolIfNotOnGaltafen")
    public String schoolIfNotOnGaltafen;
    @SerializedName("verified")
    public long verified;

    @Override
    public String getHowFeelingText(boolean includeNow) {
        if (includeNow) {
            return "How’s " + firstName + " feeling now?";
        } else {
            return "How’s " + firstName + " feeling?";
        }
    }

    @Override
    public String getPronoun() {
        // Null gender gives They’re. The match on "m" is case-sensitive, so "M", "f", empty or any
        // other value gives She’s.
        if (gender == null) {
            return "They’re";
        }

        if (gender.equals("m")) {
            return "He’s";
        } else {
            return "She’s";
        }
    }

    /**
     * Same result as the inherited version, which already dispatches to this class's
     * getHowFeelingText.
     */
    public String getDisplayText() {
        return getHowFeelingText(false);
    }
}
