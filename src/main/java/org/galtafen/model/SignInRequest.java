package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in request body; each field goes out under its SerializedName key.
 */
public class SignInRequest {
    @SerializedName("email")
    public String email;

    @SerializedName("password")
    public String password;

    @SerializedName("accessToken")
    public String accessToken;

    @SerializedName("returnUserInfo")
    public boolean returnUserInfo;

    @SerializedName("deviceRegId")
    public String deviceRegId;
}
