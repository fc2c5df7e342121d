/*
 * Checks the two ways a session ends: sign-out confirmed from settings, and a forced sign-out when
 * automatic sign-in fails. Afterwards it checks the cookie jar, the server-side session, the
 * stored login type and password, the in-memory login, the saved state file, and the splash with
 * the message passed to it. The first test raises the minimum app version before confirming and
 * restores it in finally.
 */
package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.data.ApiRequest;
import app.data.ApiTask;
import app.inbox.SettingsFragment;
import okhttp3.Cookie;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.junit.Test;

public class SignOutTest extends AppTestCase {

    /** Sign out asks first (naming the children's schools; without children it doesn't: SettingsTest). */
    @SuppressWarnings("unchecked")
    @Test
    public void signingOutInSettingsEndsTheSessionAndShowsTheSplash() throws Exception {
        String email = newEmail();
        String account = newAccount(email);
        server.addChild(account, "Amy Williams", "101");
        server.addChild(account, "Bob Williams", "102");
        signIn(email, PASSWORD);
        // Takes the session cookie's value for the local server host from the cookie jar; the raw
        // map value needs an unchecked cast, hence the suppression.
        String sid = ((List<Cookie>) app().httpClient.cookieJar.entries.get("127.0.0.1")).get(0).value();
        File saved = app().getFileStreamPath("org.galtafen.app.AppState.json");
        // Pausing the inbox writes the saved state. Waiting for it to exist means the later check
        // that the file is gone shows that sign-out deleted it.
        launch(InboxActivity.class).pause();
        waitUntil(() -> savedState() != null);

        SettingsActivity settings = launch(SettingsActivity.class).get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.activity_root_settings);
        fragment.findPreference("signOut").performClick();
        assertTrue(dialogText().contains("your children\u2019s schools"));
        // An app below the minimum version may still sign out.
        server.setMinimumAppVersion("99.0.0");
        try {
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);

            Intent splash = waitForStart(settings, SplashActivity.class);
            // The splash must clear the task, so Back cannot return to signed-in screens.
            assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            waitUntil(() -> settings.isFinishing() && app().httpClient.cookieJar.entries.isEmpty());
            // A direct request with the old session cookie must get 401, showing that the server
            // ended the session, not only that local cookies were dropped.
            HttpURLConnection old = (HttpURLConnection) new URL(server.baseUrl() + "/api/user/dependents").openConnection();
            old.setRequestProperty("Cookie", "sid=" + sid);
            assertEquals(401, old.getResponseCode());
        } finally {
            server.setMinimumAppVersion("3.0.0");
        }
        assertEquals(0, app().prefsStore.getLoginType());
        // The kept password is set to an empty string, not removed; a missing key would return the
        // null default.
        assertEquals("", app().prefsStore.securePrefs.getString("cachedPW", null));
        assertNull(app().state.getLoginResponse());
        assertFalse(saved.exists());
    }

    @Test
    public void aFailedAutomaticSignInSignsOutWithTheMessage() {
        String email = newEmail();
        newAccount(email);
        signIn(email, PASSWORD).pause();
        // the session has gone and the kept password no longer works
        app().httpClient.clearCookies();
        // With no session and a wrong kept password, the next 401 triggers an automatic sign-in
        // that fails.
        app().prefsStore.setPassword("changed-elsewhere");

        SettingsActivity settings = launch(SettingsActivity.class).get();
        // Any API call starts this chain; the failed sign-in sends the user to the splash with
        // login type 0.
        new ApiTask(settings).execute(new ApiRequest(Uri.parse("https://app.example/api/user/dependents"), Object.class));
        Intent splash = waitForStart(settings, SplashActivity.class);
        assertEquals(0, app().prefsStore.getLoginType());
        launch(SplashActivity.class, splash);
        assertTrue(dialogText().contains("Sign In Failed\nWe don’t recognise your details. Please sign in again."));
        // A message of a title alone shows that title.
        launch(SplashActivity.class, new Intent(app(), SplashActivity.class).putExtra("msgToShow", "Signed Out;"));
        assertTrue(dialogText().startsWith("Signed Out\n"));
    }
}
