/*
 * Extends Person with dependent and school-staff membership counts, held as strings. The getters
 * parse them to int, giving 0 for null or non-numeric text, and the setters write them back as
 * decimal strings; the text overrides speak in the first person.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class User extends Person {

    @SerializedName("dependentCount")
    private String dependentCount;

    @SerializedName("schoolStaffMembershipCount")
    private String schoolStaffMembershipCount;

    @SerializedName("showWelcome")
    public boolean showWelcome;

    /**
     * Delegates to getHowFeelingText(false), so the display text is always "How are you feeling?".
     */
    @Override
    public String getDisplayText() {
        return getHowFeelingText(false);
    }

    public int getDependentCount() {
        try {
            return Integer.valueOf(dependentCount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getSchoolStaffMembershipCount() {
        try {
            return Integer.valueOf(schoolStaffMembershipCount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setDependentCount(int dependentCount) {
        this.dependentCount = String.valueOf(dependentCount);
    }

    public void setSchoolStaffMembershipCount(int schoolStaffMembershipCount) {
        this.schoolStaffMembershipCount = String.valueOf(schoolStaffMembershipCount);
    }

    @Override
    public String getHowFeelingText(boolean includeNow) {
        // includeNow only adds "now" to the question.
        return includeNow ? "How are you feeling now?" : "How are you feeling?";
    }

    @Override
    public String getPronoun() {
        return "I’m";
    }
}
