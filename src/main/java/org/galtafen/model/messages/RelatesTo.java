package org.galtafen.model.messages;

import org.galtafen.model.Dependent;

import q7.SerialName;

public class RelatesTo {
    public Dependent dependent;

    @SerialName("class")
    public String clazz;

    @SerialName("pupilId")
    public String pupilId;

    @SerialName("dependentId")
    public String dependentId;

    @SerialName("isRemoved")
    public boolean isRemoved;

    @SerialName("name")
    public String name;

    @SerialName("text")
    public String text;

    // Returns text which is (can be) displayed to the user.
    public String getDisplayText() {
        // Removed entries show name, linked dependents their first name, pupils name; otherwise
        // name, or text when name is null.
        return isRemoved
                ? name
                : (dependent != null
                    ? dependent.firstName
                    : (pupilId != null
                        ? name
                        : ((name != null ? name : text))));
    }
}
