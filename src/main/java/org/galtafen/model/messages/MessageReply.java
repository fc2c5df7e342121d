package org.galtafen.model.messages;

import q7.SerialName;

public class MessageReply {
    @SerialName("threadId")
    public String threadId;

    @SerialName("content")
    public MessageContent content;
}
