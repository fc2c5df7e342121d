/*
 * Gson-mapped thread contents: a timestamp, the participants and the messages. Each Participant
 * may carry a school, a user or a contact, and getDisplayText picks the name to show by checking
 * them in a fixed order.
 */
package org.galtafen.model.messages;

import java.util.List;

import org.galtafen.model.User;

import com.google.gson.annotations.SerializedName;

public class MessagesInThread {

    public class ContactParticipant {
        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

    }

    public class Participant {
        @SerializedName("groupId")
        public String groupId;

        @SerializedName("schoolId")
        public String schoolId;

        @SerializedName("contact")
        public ContactParticipant contact;

        @SerializedName("user")
        public User user;

        @SerializedName("name")
        public String name;

        @SerializedName("shortName")
        public String shortName;

        /**
         * A schoolId wins even when user or contact is set, giving shortName. Otherwise the user's
         * name comes next, then the contact's name, then the participant's own name, which may be
         * null.
         */
        public String getDisplayText() {
            if (schoolId != null) {
                return shortName;
            } else if (user != null) {
                return user.name;
            } else if (contact != null) {
                return contact.name;
            } else {
                return name;
            }
        }
    }

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("participants")
    public List<Participant> participants;

    @SerializedName("messages")
    public List<Message> messages;
}
