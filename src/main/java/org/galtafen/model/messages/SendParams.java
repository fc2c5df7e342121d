/*
 * Gson-mapped body for sending a new message to a school, with category, related ids, subject and
 * content.
 */
package org.galtafen.model.messages;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SendParams {
    @SerializedName("toSchoolId")
    public String toSchoolId;

    @SerializedName("categoryId")
    public String categoryId;

    @SerializedName("relatesTo")
    public List<String> relatesTo;

    @SerializedName("subject")
    public String subject;

    @SerializedName("content")
    public MessageContent content;
}
