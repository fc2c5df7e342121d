package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;


import org.galtafen.app.GaltafenApp;
import org.galtafen.model.messages.Attachment;

/**
 * Attachment files and message times: where a url's download lives in the app's cache folder, a
 * copy of it that FileProvider may hand out, and the time text of inbox rows and messages.
 */
public abstract class AppUtils {

    /**
     * The app's cache folder for downloaded files, {@code <cacheDir>/files} (CacheFolder.cacheDir).
     * CacheTask sets it at start-up and keeps it small; until then it is worked out here the same
     * way.
     */
    public static File getCacheDir() {
        if (CacheFolder.cacheDir == null) {
            CacheFolder.cacheDir = new File(GaltafenApp.instance.getCacheDir(), "files");
        }
        return CacheFolder.cacheDir;
    }

    /**
     * The file a url is downloaded to. The name is the url's hash followed by its last path part, so
     * two urls ending in the same file name don't share a file; it has no dot, since CacheTask deletes
     * names with one at start-up. The file need not exist yet.
     */
    public static File getDownloadedFile(String url) {
        File dir = getCacheDir();
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9_-]", "_");
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + name);
    }

    /**
     * Copies a downloaded file beside it in getDownloadedFile's cache folder, which
     * res/xml/file_paths.xml gives to FileProvider, and which CacheTask empties at sign-out and
     * prunes at start, so no copy outlives them. The copy is named after the attachment's title
     * with its type as the extension, so the app that opens it sees a readable name and type.
     */
    public static File copyForSharing(File file, Attachment attachment) throws IOException {
        String name = attachment.title == null || attachment.title.trim().isEmpty() ? file.getName() : attachment.title.trim();
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        String type = attachment.getFileTypeOrExtension();
        if (type != null && !type.equals("generic") && !name.toLowerCase(Locale.ROOT).endsWith("." + type.toLowerCase(Locale.ROOT))) {
            name = name + "." + type;
        }
        File copy = new File(file.getParentFile(), name);
        if (copy.equals(file)) {
            return file;
        }
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return copy;
    }

    /**
     * The time text for a timestamp in milliseconds. Short (inbox rows): the time today, else the
     * day and month, with the year when it isn't this year. Long (messages): the day, month, year
     * and time.
     */
    public static String formatTimestamp(boolean shortFormat, long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        boolean sameDay = sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        String pattern;
        if (shortFormat) {
            pattern = sameDay ? "HH:mm" : sameYear ? "d MMM" : "d MMM yyyy";
        } else {
            pattern = sameDay ? "'Today', HH:mm" : "d MMM yyyy, HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
