/*
 * Gson-mapped message sender, which may be a school, a user or a named contact held in the inner
 * Contact class.
 */
package org.galtafen.model.messages;

import org.galtafen.model.School;
import org.galtafen.model.User;

import com.google.gson.annotations.SerializedName;

public class Sender {
    public class Contact {
        @SerializedName("name")
        public String name;
    }

    @SerializedName("school")
    public School school;

    @SerializedName("user")
    public User user;

    @SerializedName("contact")
    public Contact contact;

}
