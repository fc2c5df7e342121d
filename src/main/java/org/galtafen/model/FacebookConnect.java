/*
 * Gson-mapped request carrying a Facebook access token and a profile picture info string.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class FacebookConnect {
    @SerializedName("accessToken")
    public String accessToken;
    @SerializedName("profilePicInfo")
    public String profilePicInfo;
}
