package org.galtafen.model;

import q7.SerialName;

/**
 * Sign-in request body; each field goes out under its SerialName key.
 */
public class SignInRequest {
    @SerialName("email")
    public String email;

    @SerialName("password")
    public String password;

    @SerialName("accessToken")
    public String accessToken;

    @SerialName("returnUserInfo")
    public boolean returnUserInfo;

    @SerialName("deviceRegId")
    public String deviceRegId;
}
