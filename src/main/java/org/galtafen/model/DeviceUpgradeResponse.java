/*
 * Gson-mapped reply holding a single upgrade link string.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class DeviceUpgradeResponse {
    @SerializedName("upgradeLink")
    public String upgradeLink;
}
