package org.galtafen.model.messages;

import q7.SerialName;

public class Attachment {

    @SerialName("url")
    public String url;

    @SerialName("type")
    public String fileType;

    @SerialName("size")
    public long size;

    @SerialName("title")
    public String title;

    @SerialName("previewUrl")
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
