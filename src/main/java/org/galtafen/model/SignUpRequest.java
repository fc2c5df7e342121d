/*
 * Sign-up request body; each field is written to JSON under its SerializedName key: email, name,
 * password and deviceRegId.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class SignUpRequest {
    @SerializedName("email")
    public String email;

    @SerializedName("name")
    public String name;

    @SerializedName("password")
    public String password;

    @SerializedName("deviceRegId")
    public String deviceRegId;

}
