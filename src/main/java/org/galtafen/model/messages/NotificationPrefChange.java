package org.galtafen.model.messages;

import java.util.ArrayList;

import q7.SerialName;

public class NotificationPrefChange {

    @SerialName("schoolId")
    public String schoolId;

    @SerialName("categoryId")
    public String categoryId;

    @SerialName("enabled")
    public boolean enabled;

    /**
     * Wraps several changes under "changes"; the list starts empty so changes can be added
     * directly.
     */
    public class NotificationPrefChanges {
        @SerialName("changes")
        public ArrayList<NotificationPrefChange> changes = new ArrayList<>();
    }
}
