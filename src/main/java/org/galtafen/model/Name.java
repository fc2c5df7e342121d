/*
 * Gson-mapped name whose JSON "names" list lands in shortName and whose "title" lands in id.
 */
package org.galtafen.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Name {
    @SerializedName("names")
    public List<String> shortName;
    @SerializedName("title")
    public String id;
}
