package org.galtafen.model.messages;

import org.galtafen.model.School;
import org.galtafen.model.User;

import q7.SerialName;

/**
 * Who sent an item: a school, a user or a named contact.
 */
public class Sender {
    public class Contact {
        @SerialName("name")
        public String name;
    }

    @SerialName("school")
    public School school;

    @SerialName("user")
    public User user;

    @SerialName("contact")
    public Contact contact;

}
