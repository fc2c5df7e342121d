/*
 * Gson-mapped place with display fields, an accuracy radius and coordinates kept as strings.
 * Getters parse the coordinates to BigDecimal and fall back to 0. Setters format them with at most
 * six decimals and US symbols.
 */
package org.galtafen.model;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

public class Location {
    @SerializedName("fbPlaceId")
    public String fbPlaceId;
    @SerializedName("placeName")
    public String placeName;
    @SerializedName("fbDisplaySubtext")
    public String fbDisplaySubtext;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("accuracyRadius")
    public long accuracyRadius;
    @SerializedName("fbPicSmallUrl")
    public String fbPicSmallUrl;

    /**
     * A null latitude makes the BigDecimal constructor throw NullPointerException, and bad text
     * throws NumberFormatException. Both give 0, which cannot be told apart from a real 0.
     */
    public BigDecimal getLatitude() {
        try {
            return new BigDecimal(latitude);
        } catch (NumberFormatException | NullPointerException e) {
            return new BigDecimal(0);
        }
    }

    public void setLatitude(BigDecimal value) {
        // Always use '.' as decimal separator so the value can be parsed back
        DecimalFormat decimalFormat = new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US));
        // The pattern keeps up to six decimal places without trailing zeros and rounds half-even,
        // so 51.50741236 becomes "51.507412" and 2.5 stays "2.5".
        latitude = decimalFormat.format(value);
    }

    /**
     * Raw stored text, which is null when never set or absent from the JSON.
     */
    public String getLatitudeString() {
        return latitude;
    }

    public BigDecimal getLongitude() {
        try {
            return new BigDecimal(longitude);
        } catch (NumberFormatException | NullPointerException e) {
            return new BigDecimal(0);
        }
    }

    /**
     * Same formatting as setLatitude, with US symbols so a locale comma never lands in the string.
     */
    public void setLongitude(BigDecimal value) {
        DecimalFormat decimalFormat = new DecimalFormat("##.######", DecimalFormatSymbols.getInstance(Locale.US));
        longitude = decimalFormat.format(value);
    }

    public String getLongitudeString() {
        return longitude;
    }
}
