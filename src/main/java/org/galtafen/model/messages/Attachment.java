package org.galtafen.model.messages;

import com.google.gson.annotations.SerializedName;

public class Attachment {

    @SerializedName("url")
    public String url;

    @SerializedName("type")
    public String fileType;

    @SerializedName("size")
    public long size;

    @SerializedName("title")
    public String title;

    @SerializedName("previewUrl")
    public String previewUrl;

    /**
     * Non-generic types come back as is; generic ones use the text after the last dot of the URL's
     * file name, e.g. "a/b.pdf?v=2" gives "pdf".
     */
    public String getFileTypeOrExtension() {
        if (! fileType.equals("generic")) {
            return fileType;
        }

        String name = url.split("[?#]")[0];
        name = name.substring(name.lastIndexOf('/') + 1);
        int pos = name.lastIndexOf(".");
        if (pos == -1) {
            return fileType;
        }

        return name.substring(pos + 1);
    }
}
