/*
 * Gson-mapped inbox listing: a timestamp, an unread-message count and the list of InboxItem
 * entries.
 */
package org.galtafen.model.messages;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class InboxItems {

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("unreadMessages")
    public int unreadMessages;

    @SerializedName("items")
    public List<InboxItem> items;

}
