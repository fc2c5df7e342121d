package org.galtafen.model;

import q7.SerialName;

/**
 * Sign-up request body; deviceRegId is sent alongside the account details.
 */
public class SignUpRequest {
    @SerialName("email")
    public String email;

    @SerialName("name")
    public String name;

    @SerialName("password")
    public String password;

    @SerialName("deviceRegId")
    public String deviceRegId;

}
