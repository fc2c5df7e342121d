/*
 * Checks what start-up reads back from the saved state file. restart clears the app's HTTP client,
 * state and refresh flag and calls onCreate again, as a new process would. writeState writes a
 * gzipped JSON state with a chosen saved version, last poll time and cookie string. One test saves
 * a real session on pause and reopens the inbox from it. The other checks three things: a state
 * saved by an older version is dropped, every cookie is restored, and an old poll marks the app
 * for a refresh.
 */
package org.galtafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import okhttp3.Cookie;

import org.galtafen.activities.InboxActivity;
import org.galtafen.activities.SplashActivity;
import org.galtafen.model.ServerResponse;
import org.junit.Test;

public class StartUpTest extends AppTestCase {
    static final String STATE_FILE = "org.galtafen.app.AppState.json";

    /** The process starts again: a new session object, the state and cookies read back from the files. */
    static void restart() {
        // All three are cleared so onCreate rebuilds them from the files instead of keeping this
        // run's objects.
        app().httpClient = null;
        app().state = null;
        app().needsRefresh = false;
        app().onCreate();
    }

    @SuppressWarnings("unchecked")
    static List<String> cookieNames() {
        List<Cookie> cookies = (List<Cookie>) app().httpClient.cookieJar.entries.get("127.0.0.1");
        return cookies == null ? List.of() : cookies.stream().map(Cookie::name).collect(Collectors.toList());
    }

    @Test
    public void aSessionSavedOnPauseOpensTheInboxAfterARestart() throws Exception {
        String email = newEmail();
        newAccount(email);
        signIn(email, PASSWORD);
        // Deleted first so the wait below sees the file written by the pause, not an earlier save.
        app().getFileStreamPath(STATE_FILE).delete();
        launch(InboxActivity.class).pause();
        waitUntil(() -> savedState() != null);

        restart();
        assertNotNull(app().state.getLoginResponse());
        assertEquals(List.of("sid"), cookieNames());
        waitForStart(launch(SplashActivity.class).get(), InboxActivity.class);
        // the restored cookie is the session: the server answers without asking to sign in
        app().httpClient.get(Uri.parse("https://app.example/api/user/dependents"));
    }

    @Test
    public void startUpDropsOldStatesRestoresEveryCookieAndMarksAStalePoll() throws Exception {
        long hour = 3600 * 1000L, now = System.currentTimeMillis();
        // A version-37 state is dropped: no login response after restart, though writeState always
        // sets one.
        writeState(37, now, "a:1:127.0.0.1;");
        restart();
        assertNull(app().state.getLoginResponse());

        // Each ';'-ended entry gives one cookie, here a and b for 127.0.0.1.
        writeState(71, now - hour, "a:1:127.0.0.1;b:2:127.0.0.1;");
        restart();
        assertNotNull(app().state.getLoginResponse());
        assertEquals(List.of("a", "b"), cookieNames());
        // A poll one hour old is not stale; the seven-hour-old one below sets needsRefresh.
        assertFalse(app().needsRefresh);

        writeState(71, now - 7 * hour, "");
        restart();
        assertTrue(app().needsRefresh);
    }

    static void writeState(int version, long lastPoll, String cookies) throws Exception {
        GaltafenState state = new GaltafenState();
        state.setSavedVersion(version);
        state.setConversationsLastPoll(lastPoll);
        state.setGaltafenCookie(cookies);
        state.setLoginResponse(new ServerResponse());
        // Mode 0 overwrites a private file; closing the stream writes the gzip trailer that
        // reading the file back needs.
        try (Writer out = new OutputStreamWriter(new GZIPOutputStream(app().openFileOutput(STATE_FILE, 0)))) {
            out.write(GaltafenApp.gson.toJson(state));
        }
    }
}
