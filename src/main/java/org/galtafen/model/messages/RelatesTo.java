/*
 * What a message relates to, with getDisplayText choosing which name to show.
 */
package org.galtafen.model.messages;

import org.galtafen.model.Dependent;

import com.google.gson.annotations.SerializedName;

public class RelatesTo {
    public Dependent dependent;

    @SerializedName("class")
    public String clazz;

    @SerializedName("pupilId")
    public String pupilId;

    @SerializedName("dependentId")
    public String dependentId;

    @SerializedName("isRemoved")
    public boolean isRemoved;

    @SerializedName("name")
    public String name;

    @SerializedName("text")
    public String text;

    // Returns text which is (can be) displayed to the user.
    public String getDisplayText() {
        // Order of choice: a removed entry shows name; else a linked dependent shows its
        // firstName; else an entry with a pupilId shows name; else name, falling back to text when
        // name is null.
        return isRemoved
                ? name
                : (dependent != null
                    ? dependent.firstName
                    : (pupilId != null
                        ? name
                        : ((name != null ? name : text))));
    }
}
