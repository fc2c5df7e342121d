/*
 * Gson-mapped message category whose colour arrives as a hex RGB string.
 */
package org.galtafen.model.messages;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

public class Category {

    private static final String TAG = "Category";

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("colourRGB")
    private String colourRGB;

    @SerializedName("isOption")
    public boolean isOption;

    public int getColour() {
        try {
            // A missing colour becomes "#null", which parseColor rejects like any bad text, giving
            // Color.GRAY; "FF0000" gives opaque red.
            return Color.parseColor("#" + colourRGB);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }
}
