package org.galtafen.model;

import q7.SerialName;

/**
 * A card from the server with an id, a title and a picture URL.
 */
public class SympathyCard {
    @SerialName("id")
    public String id;

    @SerialName("title")
    public String title;

    @SerialName("picUrl")
    public String picUrl;
}
