/*
 * Gson-mapped list of Location results under the places key.
 */
package org.galtafen.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Places {
    @SerializedName("places")
    public List<Location> places;
}
