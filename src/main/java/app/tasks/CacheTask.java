/*
 * Runs one of four maintenance jobs chosen by taskType. Type 0 copies the HTTP client's cookies
 * for the server host into the app state, then writes the whole state as gzipped JSON to a private
 * file. Type 1 points the static CacheFolder.cacheDir at a "files" folder under the cache
 * directory and prunes it, then registers a notification channel on Android O and later. Type 2
 * clears Glide's disk cache, and any other value deletes every entry in CacheFolder.cacheDir,
 * which only works after a type 1 run has set that path.
 */
package app.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import util.CacheFolder;

import com.bumptech.glide.Glide;

import compat.NotificationChannels;
import compat.ThemeColors;

import okhttp3.Cookie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.galtafen.app.GaltafenApp;

import config.ServerUrl;

import util.NewestFirstComparator;

public final class CacheTask implements Runnable {

    /**
     * Selects the branch in run(); 0, 1 and 2 have their own jobs and every other value falls
     * through to the folder wipe.
     */
    public final int taskType;
    public final GaltafenApp app;

    public CacheTask(final GaltafenApp app, final int taskType) {
        this.taskType = taskType;
        this.app = app;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                if (app.httpClient != null) {
                    final String host = ServerUrl.baseUri().getHost();

                    final StringBuilder newGaltafenCookie = new StringBuilder();

                    // The cookie jar's entries are looked up by host; a host with no entry gives
                    // null, which the loop below treats as an empty list, so an empty string is
                    // stored.
                    final List<Cookie> cookies = (List<Cookie>) app.httpClient.cookieJar.entries.get(host);

                    // Serialised as name:value:domain; per cookie
                    for (Cookie cookie : cookies == null ? new ArrayList<Cookie>() : cookies) {
                        newGaltafenCookie.append(cookie.name()).append(":").append(cookie.value()).append(":").append(cookie.domain()).append(";");
                    }

                    final String galtafenCookie = newGaltafenCookie.toString();

                    app.state.setGaltafenCookie(galtafenCookie);
                }

                // Set before serialising so that the written JSON carries this version number.
                app.state.setSavedVersion(71);

                String saved = null;

                // Gson walks the state's collections, and a change from another thread during that
                // walk throws ConcurrentModificationException. Up to three attempts are made; if
                // all fail, saved stays null and the existing file is not opened or overwritten.
                for (int i = 0; i < 3 && saved == null; ++i) {
                    try {
                        saved = GaltafenApp.gson.toJson(app.state);

                    } catch (ConcurrentModificationException e) {
                        // Ignore
                    }
                }

                if (saved != null) {
                    // MODE_PRIVATE replaces any earlier file. Resources close in reverse order, so
                    // the GZIP stream writes its trailer before the file stream closes.
                    try (final FileOutputStream fo = app.openFileOutput("org.galtafen.app.AppState.json", Context.MODE_PRIVATE);
                            final OutputStream outZip = new GZIPOutputStream(fo)) {
                        outZip.write(saved.getBytes());
                    } catch (final IOException e) {
                        // Ignore
                    }
                }

                break;

            case 1:
                final Context context = app.getApplicationContext();

                // Sets the shared static path that the default branch reads later.
                CacheFolder.cacheDir = new File(context.getCacheDir(), "files");

                if (!CacheFolder.cacheDir.isDirectory()) {
                    CacheFolder.cacheDir.mkdirs();
                }

                final File[] leftoverFiles = CacheFolder.cacheDir.listFiles();

                if (leftoverFiles != null) {
                    // The order set by NewestFirstComparator decides which files count first
                    // toward the size total, so files later in that order are removed once the
                    // total passes 20.
                    Arrays.sort(leftoverFiles, new NewestFirstComparator(12));

                    double total = 0;

                    for (final File file : leftoverFiles) {
                        // Running total in MiB, and it still counts files that were deleted. For
                        // files of 15, 4 and 3 MiB the totals are 15, 19 and 22, so only the third
                        // file is deleted, along with every file after it.
                        total += (file.length() / 1024.0) / 1024.0;
                        // Integer division rounds down to whole days, so a file 30.9 days old
                        // counts as 30 and is kept.
                        final long ageDays = (System.currentTimeMillis() - file.lastModified()) / DateUtils.DAY_IN_MILLIS;

                        // Any name containing a dot is deleted, whatever its size or age.
                        if (total > 20 || ageDays > 30 || file.getName().contains(".")) {
                            file.delete();
                        }
                    }
                }

                // Notification channels exist only from API 26, so older devices skip this step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

                    final NotificationChannel channel;

                    channel = NotificationChannels.create();

                    NotificationChannels.configure(channel);

                    // The light colour is taken from the theme and applied before complete() and
                    // before the channel is registered.
                    final int color = ThemeColors.getColor(app);

                    channel.setLightColor(color);

                    NotificationChannels.complete(channel);

                    notificationManager.createNotificationChannel(channel);
                }

                break;

            case 2:
                final Glide glide = Glide.get(app);

                // Disk cache may only be cleared off the main thread
                glide.clearDiskCache();

                break;

            default:
                // This expects CacheFolder.cacheDir to point at a directory, as case 1 sets it. If the
                // path is missing, listFiles returns null and nothing is deleted.
                final File[] files = CacheFolder.cacheDir.listFiles();

                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }

                break;
        }
    }
}
