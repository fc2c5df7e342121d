/*
 * Gson-mapped source of an AbsenceGuidance, holding only its short name.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class AbsenceGuidanceSource {
    @SerializedName("shortName")
    public String shortName;
}
