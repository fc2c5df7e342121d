/*
 * Gson-mapped record of whether consent is given for one dependent, keyed by its id.
 */
package org.galtafen.model;

import com.google.gson.annotations.SerializedName;

public class Consent {
    @SerializedName("dependentId")
    public String dependentId;
    @SerializedName("given")
    public boolean given;
}
