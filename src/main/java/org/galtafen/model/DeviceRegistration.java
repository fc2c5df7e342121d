/*
 * Gson-mapped device registration carrying the registration id and its push info string.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistration {
    @SerializedName("deviceRegId")
    public String deviceRegId;
    @SerializedName("pushInfo")
    public String pushInfo;
}
