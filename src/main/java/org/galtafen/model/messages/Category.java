package org.galtafen.model.messages;

import android.graphics.Color;

import q7.SerialName;

public class Category {

    private static final String TAG = "Category";

    @SerialName("id")
    public String id;

    @SerialName("name")
    public String name;

    @SerialName("colourRGB")
    private String colourRGB;

    @SerialName("isOption")
    public boolean isOption;

    /**
     * colourRGB comes without '#', e.g. "FF0000"; a null or malformed value gives gray.
     */
    public int getColour() {
        try {
            return Color.parseColor("#" + colourRGB);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }
}
