/*
 * Gson-mapped log upload pairing a device registration id with a data string.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class DeviceLog {
    @SerializedName("deviceRegId")
    public String deviceRegId;
    @SerializedName("data")
    public String data;
}
