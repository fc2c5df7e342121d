/*
 * Gson-mapped change notification that points at an inbox item and thread, optionally carrying the
 * item and message themselves, with a numeric type id, a time value and an unread count.
 */
package org.galtafen.model;

import org.galtafen.model.messages.InboxItem;
import org.galtafen.model.messages.Message;

import com.google.gson.annotations.SerializedName;

public class ChangeEvent {
    @SerializedName("itemId")
    public String itemId;
    @SerializedName("threadId")
    public String threadId;
    @SerializedName("item")
    public InboxItem item;
    @SerializedName("msg")
    public Message msg;
    @SerializedName("typeId")
    public int typeId;
    @SerializedName("time")
    public long time;
    @SerializedName("unread")
    public int unread;
}
