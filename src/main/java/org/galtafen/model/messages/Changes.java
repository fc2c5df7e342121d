package org.galtafen.model.messages;

import java.util.List;

import org.galtafen.model.ChangeEvent;

import q7.SerialName;

/**
 * A batch of change events together with its timestamp.
 */
public class Changes {
    @SerialName("timestamp")
    public long timestamp;

    @SerialName("events")
    public List<ChangeEvent> events;
}
