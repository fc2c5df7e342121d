package org.galtafen.model.messages;

import java.util.List;

import org.galtafen.model.User;

import q7.SerialName;

public class MessagesInThread {

    public class ContactParticipant {
        @SerialName("id")
        public String id;

        @SerialName("name")
        public String name;

    }

    public class Participant {
        @SerialName("groupId")
        public String groupId;

        @SerialName("schoolId")
        public String schoolId;

        @SerialName("contact")
        public ContactParticipant contact;

        @SerialName("user")
        public User user;

        @SerialName("name")
        public String name;

        @SerialName("shortName")
        public String shortName;

        /**
         * A school participant always shows shortName, even if user or contact is set; after that
         * comes the user's name, then the contact's, then this name. The result can be null.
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

    @SerialName("timestamp")
    public long timestamp;

    @SerialName("participants")
    public List<Participant> participants;

    @SerialName("messages")
    public List<Message> messages;
}
