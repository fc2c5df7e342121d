package org.galtafen.model.messages;

import java.util.List;

import q7.SerialName;

/**
 * Reply listing the message categories the client can show.
 */
public class GetCategories {

    @SerialName("categories")
    public List<Category> categories;
}
