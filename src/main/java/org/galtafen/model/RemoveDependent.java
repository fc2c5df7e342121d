/*
 * Gson-mapped request naming the dependent to remove by id.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class RemoveDependent {
    @SerializedName("dependentId")
    public String dependentId;
}
