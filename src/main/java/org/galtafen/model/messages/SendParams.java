package org.galtafen.model.messages;

import java.util.List;

import q7.SerialName;

/**
 * Body for a new message; here relatesTo is a list of strings, not RelatesTo objects.
 */
public class SendParams {
    @SerialName("toSchoolId")
    public String toSchoolId;

    @SerialName("categoryId")
    public String categoryId;

    @SerialName("relatesTo")
    public List<String> relatesTo;

    @SerialName("subject")
    public String subject;

    @SerialName("content")
    public MessageContent content;
}
