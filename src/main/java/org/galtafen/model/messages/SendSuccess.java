/*
 * Gson-mapped reply to a send, giving a message id and an inbox item id.
 */
package org.galtafen.model.messages;

import com.google.gson.annotations.SerializedName;

public class SendSuccess {
    @SerializedName("messageId")
    public String messageId;

    @SerializedName("inboxItemId")
    public String inboxItemId;
}
