/*
 * Gson-mapped card record with an id, a title and a picture URL.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class SympathyCard {
    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("picUrl")
    public String picUrl;
}
