/*
 * Gson-mapped reply wrapping the list of message categories.
 */
package org.galtafen.model.messages;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GetCategories {

    @SerializedName("categories")
    public List<Category> categories;
}
