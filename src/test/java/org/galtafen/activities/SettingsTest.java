/*
 * Drives the settings screens through Robolectric against a test server. Each test makes an
 * account, signs in, opens the settings activity and clicks its preference rows, then checks
 * started intents, dialog text and the app's stored login state. openSettings and shown are the
 * shared way in; openNotificationPrefs goes through the nested notifications screen to the
 * notification-preferences activity. switchOf finds a category switch there by its label. Tests
 * that raise the server's minimum app version put it back to 3.0.0 in a finally block, so tests
 * that run later on the same server can still make requests.
 */
package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.Preference;

import com.facebook.AccessToken;

import app.inbox.SettingsFragment;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestCase {
    /**
     * Launches the settings activity with an explicit intent and returns the created activity from
     * the launch controller.
     */
    static SettingsActivity openSettings() {
        return launch(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).get();
    }

    /**
     * Calls idle() before the lookup so a screen change started by a click is in place. Callers
     * call this again after each navigation instead of keeping an old fragment, because the
     * container's fragment is replaced.
     */
    static SettingsFragment shown(SettingsActivity settings) {
        idle();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.activity_root_settings);
    }

    /** Support, version, the nested screen and Up. (Sign out: SignOutTest.) */
    @Test
    public void settingsShowsItsRows() {
        String email = newEmail();
        newAccount(email);
        signIn(email, PASSWORD);
        SettingsActivity settings = openSettings();
        SettingsFragment root = shown(settings);

        // The summary of the version row is compared as text, so a change to the version name or
        // code must change this string too.
        assertEquals("3.8.0 (71)", root.findPreference("version").getSummary().toString());
        root.findPreference("support").performClick();
        // The support row starts an outgoing send-to intent; nextStarted reads that intent from
        // the settings activity rather than opening a mail app.
        Intent support = nextStarted(settings);
        assertEquals(Intent.ACTION_SENDTO, support.getAction());
        assertEquals("mailto:support@app.example", support.getDataString());

        // This click swaps the root fragment for the nested one. The nested one has
        // notificationPrefs but no signOut row, which is how the test tells the two screens apart;
        // Up then brings signOut back.
        root.findPreference("notifications").performClick();
        SettingsFragment nested = shown(settings);
        assertNotNull(nested.findPreference("notificationPrefs"));
        assertNull(nested.findPreference("signOut"));
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertNotNull(shown(settings).findPreference("signOut"));
    }

    /** With one child the question names the child, and Cancel keeps the user signed in. */
    @Test
    public void signOutCanBeCancelled() {
        String email = newEmail();
        // One child, so the sign-out question uses the singular wording checked below.
        server.addChild(newAccount(email), "Amy Williams", "101");
        signIn(email, PASSWORD);
        SettingsActivity settings = openSettings();
        shown(settings).findPreference("signOut").performClick();
        // The apostrophe is U+2019, a typographic quote, so an ASCII apostrophe in the app text
        // would not match.
        assertTrue(dialogText().contains("your child\u2019s school"));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        settle();
        // Login type 1 is what a password sign-in leaves; after Cancel it must be unchanged and
        // the login response still held.
        assertEquals(1, app().prefsStore.getLoginType());
        assertNotNull(app().state.getLoginResponse());
    }

    /**
     * Two clicks are needed: the first opens the nested fragment, the second starts the activity.
     * The component is checked before launching, so a wrong target fails here and not inside
     * launch.
     */
    static NotificationPrefsActivity openNotificationPrefs() {
        SettingsActivity settings = openSettings();
        shown(settings).findPreference("notifications").performClick();
        shown(settings).findPreference("notificationPrefs").performClick();
        Intent intent = nextStarted(settings);
        assertEquals(NotificationPrefsActivity.class.getName(), intent.getComponent().getClassName());
        return launch(NotificationPrefsActivity.class, intent).get();
    }

    /**
     * Only the row views currently laid out are scanned, not every adapter position, so a category
     * whose row is not laid out is reported by the AssertionError naming it.
     */
    static Switch switchOf(NotificationPrefsActivity screen, String category) {
        ListView list = screen.findViewById(R.id.lvSettings);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvCategoryName);
            if (name != null && name.getText().toString().equals(category)) return list.getChildAt(i).findViewById(R.id.switchWidget);
        }
        throw new AssertionError("no switch for " + category);
    }

    /** A header per school and a switch per category; each change is saved; Conversation asks before it is turned off. */
    @Test
    public void notificationPrefsAreSavedPerSchoolAndCategory() {
        String email = newEmail();
        server.addChild(newAccount(email), "Amy Williams", "101");
        signIn(email, PASSWORD);
        NotificationPrefsActivity screen = openNotificationPrefs();
        ListView list = screen.findViewById(R.id.lvSettings);
        waitUntil(() -> list.getAdapter() != null);
        // For one school the adapter is expected to hold six entries, with that school's header as
        // child 1.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Oakfield", ((TextView) list.getChildAt(1).findViewById(R.id.tvHeader)).getText().toString());

        Switch newsletters = switchOf(screen, "Newsletters");
        assertTrue(newsletters.isChecked());
        // Newsletters is switched off with no dialog. Conversation asks first and stays on after
        // Cancel. The Absence click is confirmed with the positive button.
        newsletters.performClick();
        Switch conversation = switchOf(screen, "Conversation");
        conversation.performClick();
        assertTrue(dialogText().contains("Disable Conversation category?"));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(conversation.isChecked());
        switchOf(screen, "Absence").performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        // A new activity is launched, so the checked states below come from the saved values, not
        // the old views. Trips & Events was never touched and must still be on.
        NotificationPrefsActivity again = openNotificationPrefs();
        assertFalse(switchOf(again, "Newsletters").isChecked());
        assertTrue(switchOf(again, "Conversation").isChecked());
        assertFalse(switchOf(again, "Absence").isChecked());
        assertTrue(switchOf(again, "Trips & Events").isChecked());
    }

    /** A failed load or save shows the "something went wrong" panel; its button loads again. */
    @Test
    public void aFailedLoadOrSaveShowsTheRetryPanel() {
        String email = newEmail();
        server.addChild(newAccount(email), "Amy Williams", "101");
        signIn(email, PASSWORD);
        // Raising the minimum version makes the load fail, so the retry panel appears; the finally
        // block restores 3.0.0 even if an assertion fails.
        server.setMinimumAppVersion("99.0.0");
        try {
            NotificationPrefsActivity screen = openNotificationPrefs();
            View wrong = screen.findViewById(R.id.llWrong);
            waitUntil(() -> wrong.getVisibility() == View.VISIBLE);
            server.setMinimumAppVersion("3.0.0");
            screen.findViewById(R.id.btnTryAgain).performClick();
            // Checked straight after the click with no wait: pressing Try again hides the panel at
            // once.
            assertEquals(View.GONE, wrong.getVisibility());
            Switch newsletters = switchOf(screen, "Newsletters");
            // Failing the requests again before the switch click shows that a failed save also
            // brings the panel back.
            server.setMinimumAppVersion("99.0.0");
            newsletters.performClick();
            waitUntil(() -> wrong.getVisibility() == View.VISIBLE);
        } finally {
            server.setMinimumAppVersion("3.0.0");
        }
    }

    /** Connect with Facebook: the token is linked to the account, the row greys out, and Facebook sign-in works. */
    @Test
    public void connectWithFacebookThenSignInWithIt() {
        String email = newEmail();
        newAccount(email);
        signIn(email, PASSWORD);
        SettingsActivity settings = openSettings();
        Preference row = shown(settings).findPreference("fbConnect");
        assertEquals("Connect with Facebook", row.getTitle().toString());
        row.performClick();
        // nanoTime keeps the token unique per run, so it is not already linked to another account
        // on the shared server, which would be refused as in the next test.
        String token = "fb-token-" + System.nanoTime();
        facebookAnswers(settings, token);
        // Once linking succeeds the row is disabled and its title changes.
        waitUntil(() -> !row.isEnabled());
        assertEquals("Connected with Facebook", row.getTitle().toString());
        assertNotNull(app().state.getLoginResponse().userInfo.profilePicInfo);

        // Signed out, the user signs in with Facebook.
        shown(settings).findPreference("signOut").performClick();
        // No dialog button is pressed: an account with no children signs out without asking, and
        // the splash is started.
        SplashActivity splash = launch(SplashActivity.class, waitForStart(settings, SplashActivity.class)).get();
        // Signing out also clears the current Facebook token.
        assertNull(AccessToken.getCurrentAccessToken());
        splash.findViewById(R.id.btnSignIn).performClick();
        SignInActivity signIn = launch(SignInActivity.class, nextStarted(splash)).get();
        signIn.findViewById(R.id.btnFbSignIn).performClick();
        facebookAnswers(signIn, token);
        waitForStart(signIn, InboxActivity.class);
        assertEquals("Rory Williams", app().state.getLoginResponse().userInfo.fullName);
        // Facebook sign-in stores login type 2 and keeps the Facebook token under accessToken.
        assertEquals(2, app().prefsStore.getLoginType());
        assertEquals(token, app().prefsStore.securePrefs.getString("accessToken", ""));
    }

    /** A Facebook account already linked to another account is refused, and the Facebook login is cleared. */
    @Test
    public void facebookLinkedElsewhereIsRefused() {
        String other = newEmail(), email = newEmail();
        newAccount(other);
        newAccount(email);
        String token = "fb-token-" + System.nanoTime();
        // Links the same token to the other account first, so this account's attempt hits the
        // Already Connected case.
        otherDevice(other, "POST", "api/user/account/facebook", "{\"accessToken\":\"" + token + "\"}");
        signIn(email, PASSWORD);
        SettingsActivity settings = openSettings();
        Preference row = shown(settings).findPreference("fbConnect");
        row.performClick();
        facebookAnswers(settings, token);
        waitUntil(() -> dialogText().contains("Already Connected"));
        assertNull(AccessToken.getCurrentAccessToken());
        // After refusal the row stays enabled so the user can try again.
        assertTrue(row.isEnabled());
    }
}
