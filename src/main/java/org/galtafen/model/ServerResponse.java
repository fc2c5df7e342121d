/*
 * Gson-mapped server reply holding a success flag, a success code string and a User record under
 * userInfo.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("success")
    public boolean success;

    @SerializedName("successCode")
    public String successCode;

    @SerializedName("userInfo")
    public User userInfo;
}
