package org.galtafen.model;

import q7.SerialName;

/**
 * Server reply with a success flag, an optional code and the user's details.
 */
public class ServerResponse {
    @SerialName("success")
    public boolean success;

    @SerialName("successCode")
    public String successCode;

    @SerialName("userInfo")
    public User userInfo;
}
