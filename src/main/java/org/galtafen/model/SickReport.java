/*
 * Extends HealthReport with the fields of an illness report. Whether reportedBetter, a time stored
 * as a string, is present decides three things: whether the report reads as "better" or "ill",
 * whether it counts as fine, and which time lastUpdated returns.
 */
package org.galtafen.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SickReport extends HealthReport {
    @SerializedName("reportedBetter")
    private String reportedBetter;

    @SerializedName("illnessId")
    public String illnessId;

    @SerializedName("text")
    public String text;

    @SerializedName("complaints")
    public List<Complaint> complaints;

    @SerializedName("location")
    public Location location;

    @Override
    public String adjective() {
        return this.reportedBetter != null ? "better" : "ill";
    }

    public long getReportedBetter() {
        try {
            return Long.parseLong(reportedBetter);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean isFineOrBetter() {
        return this.reportedBetter != null;
    }

    /**
     * When reportedBetter is set but not numeric, this returns 0 rather than the creation time.
     */
    @Override
    public long lastUpdated() {
        return reportedBetter != null ? getReportedBetter() : getTimeCreated();
    }

}
