/*
 * One message in a thread, mapped by Gson, plus three unannotated local fields for send state,
 * which default to sent and not in progress. Messages sort by sent time, earliest first.
 */
package org.galtafen.model.messages;

import com.google.gson.annotations.SerializedName;

public class Message implements Comparable<Message> {

    @SerializedName("id")
    public String id;

    @SerializedName("threadId")
    public String threadId;

    @SerializedName("content")
    public MessageContent content;

    @SerializedName("sender")
    public Sender sender;

    @SerializedName("sent")
    public long sent;

    @SerializedName("read")
    public long read;

    @SerializedName("summaryText")
    public String summaryText;

    public boolean postInProgress = false;

    public String otherNotes = "";

    public boolean successfullySent = true;

    @Override
    public int compareTo(Message other) {
        return Long.valueOf(this.sent).compareTo(other.sent);
    }

}
