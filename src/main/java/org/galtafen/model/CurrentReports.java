/*
 * Gson-mapped groups of current health reports: sick, fine and better. Each list starts empty, so
 * a key missing from the JSON leaves an empty list rather than null.
 */
package org.galtafen.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CurrentReports {
    @SerializedName("sick")
    public List<SickReport> sick = new ArrayList<>();
    @SerializedName("fine")
    public List<FeelingFineReport> fine = new ArrayList<>();
    @SerializedName("better")
    public List<SickReport> better = new ArrayList<>();
}
