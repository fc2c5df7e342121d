/*
 * Gson-mapped absence report linking a pupil, the reporting person, the school and the day off.
 * Numeric fields that arrive as strings are kept private. They are exposed through getter/setter
 * pairs that parse them to long or int and write them back as decimal strings.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class AbsenceReport {
    @SerializedName("id")
    public String id;
    @SerializedName("illnessId")
    public String illnessId;
    /**
     * Kept as the raw JSON string and read through getPosted, which gives 0 when it is missing or
     * not a whole number.
     */
    @SerializedName("posted")
    private String posted;
    @SerializedName("dependent")
    public Dependent dependent;
    @SerializedName("dependentId")
    public String dependentId;
    @SerializedName("pupilId")
    public String pupilId;
    @SerializedName("pupilName")
    public Name pupilName;
    @SerializedName("pupilClass")
    public String pupilClass;
    @SerializedName("pupilProfilePicInfo")
    public String pupilProfilePicInfo;
    @SerializedName("reporterId")
    public String reporterId;
    @SerializedName("reporterName")
    public Name reporterName;
    @SerializedName("reporterEmail")
    public String reporterEmail;
    @SerializedName("enteredInSystem")
    private String enteredInSystem;
    @SerializedName("enteredByName")
    private String enteredByName;
    @SerializedName("schoolId")
    public String schoolId;
    @SerializedName("school")
    public School school;
    @SerializedName("dateOffSchool")
    private String dateOffSchool;
    @SerializedName("dayOffSchool")
    public String dayOffSchool;
    @SerializedName("latestSickReportText")
    public String latestSickReportText;
    @SerializedName("reporterProfilePicInfo")
    private String reporterProfilePicInfo;
    @SerializedName("verified")
    public String verified;
    @SerializedName("verifiedByName")
    public Name verifiedByName;
    @SerializedName("timeZoneOffset")
    private String timeZoneOffset;

    /**
     * Null, empty or non-numeric text makes Long.valueOf throw NumberFormatException. That is
     * caught and turned into 0, so callers cannot tell an absent value from a real 0.
     */
    public long getDateOffSchool() {
        try {
            return Long.valueOf(dateOffSchool);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Setters store the decimal string form, so 1500 becomes "1500" and the getter reads the same
     * value back.
     */
    public void setDateOffSchool(long value) {
        dateOffSchool = String.valueOf(value);
    }

    /**
     * Reads enteredByName as a long. Any text that is not a whole number, including null, gives 0.
     */
    public long getEnteredByName() {
        try {
            return Long.valueOf(enteredByName);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setEnteredByName(long value) {
        enteredByName = String.valueOf(value);
    }

    public long getEnteredInSystem() {
        try {
            return Long.valueOf(enteredInSystem);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setEnteredInSystem(long value) {
        enteredInSystem = String.valueOf(value);
    }

    public long getPosted() {
        try {
            return Long.valueOf(posted);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setPosted(long value) {
        posted = String.valueOf(value);
    }

    /**
     * Parsed as an int, so values outside the int range also fall back to 0.
     */
    public int getReporterProfilePicInfo() {
        try {
            return Integer.valueOf(reporterProfilePicInfo);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setReporterProfilePicInfo(int value) {
        reporterProfilePicInfo = String.valueOf(value);
    }

    /**
     * Same parse-or-0 rule as the other getters, so a missing offset reads as 0.
     */
    public int getTimeZoneOffset() {
        try {
            return Integer.valueOf(timeZoneOffset);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setTimeZoneOffset(int value) {
        timeZoneOffset = String.valueOf(value);
    }
}
