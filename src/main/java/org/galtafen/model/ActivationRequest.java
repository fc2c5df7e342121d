/*
 * Gson-mapped request body pairing an activation code with the device registration id.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class ActivationRequest {
    @SerializedName("code")
    public String code;
    @SerializedName("deviceRegId")
    public String deviceRegId;
}
