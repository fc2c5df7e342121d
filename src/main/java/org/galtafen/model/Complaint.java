/*
 * Gson-mapped complaint that names its type both by object and by id, and carries a severity sent
 * as a string.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class Complaint {
    @SerializedName("complaintType")
    public ComplaintType complaintType;
    @SerializedName("complaintTypeId")
    public String complaintTypeId;
    @SerializedName("severity")
    private String severity;

    /**
     * Returns 0 when severity is missing or not a whole number.
     */
    public int getSeverity() {
        try {
            return Integer.valueOf(severity);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setSeverity(int value) {
        severity = String.valueOf(value);
    }
}
