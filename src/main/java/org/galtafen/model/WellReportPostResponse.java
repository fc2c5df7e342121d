package org.galtafen.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Response from the server when we post a user feeling fine
 */
public class WellReportPostResponse {
    /**
     * Sick statuses after the report, for the user and each dependent.
     */
    @SerializedName("userSickStatus")
    public boolean userSickStatus;
    @SerializedName("dependentSickStatuses")
    public List<String> dependentSickStatuses;
}
