package org.galtafen.model.messages;

import java.util.List;

import q7.SerialName;

/**
 * Inbox listing: the items, the unread count and a timestamp.
 */
public class InboxItems {

    @SerialName("timestamp")
    public long timestamp;

    @SerialName("unreadMessages")
    public int unreadMessages;

    @SerialName("items")
    public List<InboxItem> items;

}
