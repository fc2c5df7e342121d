/*
 * Checks device registration and the minimum-version check against the stub server. A device
 * record is found by its registration id among the server's stored "devices". The first test
 * checks the following: the splash registers before sign-in, a new push token updates the same
 * record, and a changed OS release registers again. The second raises the server's minimum version
 * so that sign-in shows the update dialog. Answering Yes opens the upgrade link, or the store's
 * own link when the server can't be reached. The property and the minimum version are put back for
 * the tests sharing the server.
 */
package org.galtafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.galtafen.activities.SignInActivity;
import org.galtafen.activities.SplashActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

public class DeviceTest extends AppTestCase {

    static JsonObject device(String id) {
        // Null when no stored device has this id.
        return server.stored("devices").stream().filter(d -> d.get("deviceRegId").getAsString().equals(id)).findFirst().orElse(null);
    }

    /** The splash registers the device before sign-in; a new push token or OS release registers it again. */
    @Test
    public void theSplashRegistersTheDeviceAndANewTokenOrOsReleaseAgain() {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // the markers are kept after the id, the OS release last
        waitUntil(() -> Build.VERSION.RELEASE.equals(app().prefsStore.devicePrefs.getString("deviceRegOSBuild", null)));
        String id = app().prefsStore.getDeviceRegId();
        assertNotNull(device(id));
        assertEquals(71, app().prefsStore.prefs.getInt("deviceRegVersion", 0));

        // The service is set up directly and handed a new token as Firebase would.
        Robolectric.setupService(SbFirebaseMessagingService.class).onNewToken("push-token-2");
        // pushInfo is a JSON string, so its toString keeps the quotes.
        waitUntil(() -> device(id).get("pushInfo").toString().equals("\"push-token-2\""));
        // The token change updates the existing registration; the device keeps its id.
        assertEquals(id, app().prefsStore.getDeviceRegId());

        ShadowBuild.setVersionRelease("99");
        assertTrue(app().registerDevice());
        assertEquals("99", app().prefsStore.devicePrefs.getString("deviceRegOSBuild", null));
    }

    @Test
    public void anAppBelowTheMinimumVersionOpensTheUpgradeLinkOrTheStore() {
        String email = newEmail();
        newAccount(email);
        // Kept so the finally block can point the app back at the stub server.
        String serverUrl = System.getProperty("galtafen.server");
        // Set high enough that the app counts as below it and sign-in leads to the update dialog.
        server.setMinimumAppVersion("99.0.0");
        try {
            SignInActivity screen = launch(SignInActivity.class).get();
            ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
            ((EditText) screen.findViewById(R.id.etPassword)).setText(PASSWORD);
            screen.findViewById(R.id.btnSignIn).performClick();
            assertEquals("https://play.google.com/store/apps/details?id=org.galtafen.app", answerYes(screen));

            // no answer to the upgrade call: the store's own link
            screen.findViewById(R.id.btnSignIn).performClick();
            waitUntil(() -> dialogText().contains("Update the App"));
            // Switched only after the dialog is showing, so the sign-in itself still reached the
            // server while the upgrade call after Yes gets no answer.
            System.setProperty("galtafen.server", "http://127.0.0.1:1");
            assertEquals("market://details?id=org.galtafen.app", answerYes(screen));
        } finally {
            System.setProperty("galtafen.server", serverUrl);
            server.setMinimumAppVersion("3.0.0");
        }
    }

    /** Waits for the update dialog, answers "Yes" and returns the link then opened. */
    static String answerYes(SignInActivity screen) {
        // dialogText joins title and message with a newline.
        waitUntil(() -> dialogText().contains("Update the App\nA newer version of the app is available"));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent[] view = new Intent[1];
        // nextStarted takes intents off the queue one by one, so any start that is not a VIEW is
        // passed over until the link opens.
        waitUntil(() -> (view[0] = nextStarted(screen)) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));
        return view[0].getDataString();
    }
}
