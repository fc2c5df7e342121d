/*
 * Gson-mapped message body: a type, text, attachments and a date-off-school string. The nested
 * Type enum pairs each kind with a numeric id that MessageTypeDeserializer reads and writes.
 */
package org.galtafen.model.messages;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MessageContent {

    public enum Type {
        SIMPLE_TEXT(101),
        ABSENCE(201),
        SICK(301),
        EMAIL(401);

        private final int id;
        Type(int id) { this.id = id; }
        public int getId() { return id; }

        /**
         * Linear search over the values; an unknown key such as 999 returns null.
         */
        public static Type fromKey(int key) {
            for (Type type : Type.values()) {
                if (type.getId() == key) {
                    return type;
                }
            }
            return null;
        }
    }

    @SerializedName("typeId")
    public Type typeId;

    @SerializedName("text")
    public String text;

    @SerializedName("files")
    public List<Attachment> files;

    @SerializedName("dateOffSchool")
    public String dateOffSchool;
}
