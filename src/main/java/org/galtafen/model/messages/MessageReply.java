/*
 * Gson-mapped reply body: the target thread id and its content.
 */
package org.galtafen.model.messages;

import com.google.gson.annotations.SerializedName;

public class MessageReply {
    @SerializedName("threadId")
    public String threadId;

    @SerializedName("content")
    public MessageContent content;
}
