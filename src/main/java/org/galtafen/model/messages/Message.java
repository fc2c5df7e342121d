package org.galtafen.model.messages;

import q7.SerialName;

public class Message implements Comparable<Message> {

    @SerialName("id")
    public String id;

    @SerialName("threadId")
    public String threadId;

    @SerialName("content")
    public MessageContent content;

    @SerialName("sender")
    public Sender sender;

    @SerialName("sent")
    public long sent;

    @SerialName("read")
    public long read;

    @SerialName("summaryText")
    public String summaryText;

    /**
     * These three have no serial names; they default to a sent, settled state.
     */
    public boolean postInProgress = false;

    public String otherNotes = "";

    public boolean successfullySent = true;

    @Override
    public int compareTo(Message other) {
        // Orders by sent time, oldest first.
        return Long.valueOf(this.sent).compareTo(other.sent);
    }

}
