/*
 * Gson-mapped reply to posting an absence, whose status maps the strings sent, queued and failed
 * onto enum constants.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class AbsencePostResponse {
    @SerializedName("status")
    public Status status;

    public enum Status {
        @SerializedName("sent")
        SENT,
        @SerializedName("queued")
        QUEUED,
        @SerializedName("failed")
        FAILED
    }
}
