/*
 * Checks the cache upkeep. Downloads last changed 31 days ago go while 29-day-old ones stay, and
 * among the rest the newest are kept while they fit under the size limit. Sign-out then empties
 * the download folder and Glide's disk cache. Each file is made with a set size and modification
 * time, CacheTask is run directly, and the folder's sorted listing is compared with what should
 * remain.
 */
package org.galtafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import app.tasks.CacheTask;

import org.junit.Test;

public class CacheUpkeepTest extends AppTestCase {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * setLength makes the file the wanted size without writing data; the assert stops the test if
     * the file system refuses the timestamp.
     */
    static File file(File dir, String name, int size, long modified) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    static List<String> names(File dir) {
        String[] names = dir.list();
        // list() gives null when the folder does not exist, which counts as empty; sorting makes
        // the comparison independent of listing order.
        List<String> list = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        list.sort(null);
        return list;
    }

    @Test
    public void downloadsAreKeptForAMonthUpTo20MbNewestFirstAndSignOutClearsThem() throws Exception {
        // The start-up upkeep (which ends by making the notification channel) has run.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for channel "1" means the start-up pass is over, so it can't sweep the files
        // made below.
        waitUntil(() -> notifications.getNotificationChannel("1") != null);
        File dir = new File(app().getCacheDir(), "files");
        long now = System.currentTimeMillis();

        // The name comes from the app's own mapping of a download URL, so the file counts as a
        // real download.
        File download = util.AppUtils.getDownloadedFile(server.baseUrl() + "/files/1001/Term dates.pdf");
        file(dir, download.getName(), 1000, now - DAY);
        file(dir, "recent", 1000, now - 29 * DAY);
        file(dir, "old", 1000, now - 31 * DAY);
        new CacheTask(app(), 1).run();
        assertEquals(Arrays.asList(download.getName(), "recent"), names(dir));

        // 24 files of 900 KB: the newest 22 make 19.3 MB; the rest go.
        download.delete();
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // f10 is newest and each next file is a minute older. 22 × 900 KB = 19,800 KB ≈ 19.3
            // MB fits, while 23 would make 20,700 KB ≈ 20.2 MB, so f32 and f33 go.
            file(dir, "f" + (10 + i), 900 * 1024, now - i * 60000L);
            if (i < 22) kept.add("f" + (10 + i));
        }
        new CacheTask(app(), 1).run();
        assertEquals(kept, names(dir));

        // Sign-out empties the download folder and Glide's disk cache.
        Future<File> picture = Glide.with(app()).downloadOnly().load(server.baseUrl() + "/images/profile.png").submit();
        waitUntil(picture::isDone);
        File glideCache = Glide.getPhotoCacheDir(app());
        // A finished Glide download leaves an entry file ending in ".0"; the listing is the
        // failure message.
        assertTrue(names(glideCache).toString(), names(glideCache).stream().anyMatch(name -> name.endsWith(".0")));
        app().logout(null);
        // Sign-out clears the folders in the background, so this waits for both to empty.
        waitUntil(() -> names(dir).isEmpty() && names(glideCache).stream().noneMatch(name -> name.endsWith(".0")));
    }
}
