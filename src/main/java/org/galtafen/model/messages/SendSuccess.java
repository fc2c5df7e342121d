package org.galtafen.model.messages;

import q7.SerialName;

/**
 * Ids the server gave the sent message and its inbox item.
 */
public class SendSuccess {
    @SerialName("messageId")
    public String messageId;

    @SerialName("inboxItemId")
    public String inboxItemId;
}
