/*
 * Resolves a MIME type from two hard-coded extensions first, then from the file's own path suffix
 * through MimeTypeMap, and returns null when neither gives an answer.
 */
package app.ui;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;

public abstract class MimeTypes {

    public static final DecimalFormat format = new DecimalFormat("@@");

    public static String getMimeType(File file, String extension) {
        String mimeType = null;
        // extension must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (extension) {
            case "pdf":
                mimeType = "application/pdf";
                break;
            case "docx":
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }
        if (mimeType == null) {
            int dotIndex = file.getPath().lastIndexOf('.');
            // With no dot, or a dot only at index 0, the lookup is skipped. For example,
            // "Report.PDF" gives "pdf".
            if (dotIndex > 0) {
                String ext = file.getPath().substring(dotIndex + 1).toLowerCase();
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        return mimeType;
    }

}
