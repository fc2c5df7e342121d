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
     * Non-generic types come back as is; generic ones use the text after the URL's last dot, e.g.
     * "a/b.pdf" gives "pdf".
     */
    public String getFileTypeOrExtension() {
        if (! fileType.equals("generic")) {
            return fileType;
        }

        int pos = url.lastIndexOf(".");
        if (pos == -1) {
            return fileType;
        }

        return url.substring(pos + 1);
    }
}
