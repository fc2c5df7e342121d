/*
 * Holds school-day flags with a cut-off time and a time-zone offset that Gson carries as strings.
 * The getters parse those strings and return 0 when the text is null or not numeric, and the
 * setters write numbers back as decimal strings.
 */
package org.galtafen.model;

import java.util.Calendar;
import java.util.TimeZone;

import com.google.gson.annotations.SerializedName;

/**
 * Includes information about whether school is open.
 */
public class SchoolDayInfo {
    @SerializedName("timeZone")
    public String timeZone;

    @SerializedName("cutOffTime")
    private String cutOffTime;

    @SerializedName("timeZoneOffset")
    private String timeZoneOffset;

    @SerializedName("todayIsSchoolDay")
    public Boolean todayIsSchoolDay;

    @SerializedName("tomorrowIsSchoolDay")
    public Boolean tomorrowIsSchoolDay;


    /**
     * Long.valueOf throws NumberFormatException for null as well as for bad text, so both cases
     * give 0.
     */
    public long getCutOffTime() {
        try {
            return Long.valueOf(cutOffTime);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getCutOffTimeWithZone() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCutOffTime());
        // TimeZone.getTimeZone gives GMT for an unknown ID, so tz is null only when timeZone
        // itself is null.
        TimeZone tz = timeZone == null ? null : TimeZone.getTimeZone(timeZone);
        if (tz != null) {
            calendar.setTimeZone(tz);
            return calendar.getTimeInMillis();
        }
        return calendar.getTimeInMillis();
    }

    public int getTimeZoneOffset() {
        try {
            return Integer.valueOf(timeZoneOffset);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setCutOffTime(long cutOffTime) {
        this.cutOffTime = String.valueOf(cutOffTime);
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = String.valueOf(timeZoneOffset);
    }
}
