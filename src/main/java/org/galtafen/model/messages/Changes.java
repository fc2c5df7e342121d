/*
 * Gson-mapped batch of ChangeEvent records with a timestamp for the batch.
 */
package org.galtafen.model.messages;

import java.util.List;

import org.galtafen.model.ChangeEvent;

import com.google.gson.annotations.SerializedName;

public class Changes {
    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("events")
    public List<ChangeEvent> events;
}
