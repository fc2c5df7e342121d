package org.galtafen.model;

import java.util.List;

import q7.SerialName;

/**
 * Response from the server when we post a user feeling fine
 */
public class WellReportPostResponse {
    /**
     * Sick statuses after the report, for the user and each dependent.
     */
    @SerialName("userSickStatus")
    public boolean userSickStatus;
    @SerialName("dependentSickStatuses")
    public List<String> dependentSickStatuses;
}
