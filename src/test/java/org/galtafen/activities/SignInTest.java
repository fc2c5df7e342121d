/*
 * Signs in through the sign-in activity against the test server and checks what is stored
 * afterwards: the login response, dependents, reports, message categories, login type and the kept
 * email and password. The tests cover the whole route from the splash, including a later start
 * that signs in again from the kept login. They also cover the field checks that block the button,
 * a wrong password, and a dropped session that is recovered by signing in again. The activity's
 * result code 10 tells the splash to finish once the inbox is open.
 */
package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.GaltafenState;
import org.galtafen.app.R;
import org.junit.Test;

public class SignInTest extends AppTestCase {
    /** From the splash's Sign in button: the account with its child, reports and categories load and the inbox opens. */
    @Test
    public void signInOpensTheInboxAndALaterStartSignsInByItself() {
        String email = newEmail();
        server.addChild(newAccount(email), "Amy Williams", "101");
        SplashActivity splash = launch(SplashActivity.class).get();
        // Up goes back to the splash.
        splash.findViewById(R.id.btnSignIn).performClick();
        SignInActivity left = launch(SignInActivity.class, nextStarted(splash)).get();
        // Up finishes the sign-in screen. The second Sign in press below opens a fresh instance,
        // which the test then fills in.
        shadowOf(left).clickMenuItem(android.R.id.home);
        assertTrue(left.isFinishing());
        splash.findViewById(R.id.btnSignIn).performClick();
        SignInActivity screen = launch(SignInActivity.class, nextStarted(splash)).get();
        ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(PASSWORD);
        screen.findViewById(R.id.btnSignIn).performClick();
        waitForStart(screen, InboxActivity.class);

        // The screen finishes with result code 10, the value the splash acts on at the end of this
        // test.
        assertEquals(10, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals("Rory Williams", app().state.getLoginResponse().userInfo.fullName);
        assertEquals("Amy Williams", app().state.getDependents().get(0).fullName);
        assertNotNull(app().state.getCurrentReports());
        // Four message categories are expected for this account.
        assertEquals(4, app().state.getMessageCategories().size());
        assertEquals(1, app().prefsStore.getLoginType());
        assertEquals(email, app().prefsStore.securePrefs.getString("cachedEmail", ""));
        assertEquals(PASSWORD, app().prefsStore.securePrefs.getString("cachedPW", ""));

        // A later start without the session: the splash opens the sign-in screen, which signs in by itself.
        app().state = new GaltafenState();
        SplashActivity later = launch(SplashActivity.class).get();
        Intent next = nextStarted(later);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, shadowOf(later).getNextStartedActivityForResult().requestCode);
        SignInActivity again = launch(SignInActivity.class, next).get();
        waitForStart(again, InboxActivity.class);
        assertEquals("Rory Williams", app().state.getLoginResponse().userInfo.fullName);
        // The splash's result (10 once signed in) closes it under the inbox.
        shadowOf(later).receiveResult(next, shadowOf(again).getResultCode(), null);
        assertTrue(later.isFinishing());
    }

    /** Field checks on focus loss, the button refused while they fail, wrong details, then IME Go. */
    @Test
    public void fieldChecksAndWrongDetails() {
        String email = newEmail();
        newAccount(email);
        SignInActivity screen = launch(SignInActivity.class).get();
        EditText emailField = screen.findViewById(R.id.etEmail), passwordField = screen.findViewById(R.id.etPassword);
        emailField.setText("not an email");
        // Moving focus from email to password makes the email field lose focus, which runs its
        // check. Focusing email again runs the check on the three-character password.
        emailField.requestFocus();
        passwordField.requestFocus();
        assertEquals("Must be a valid email address", String.valueOf(emailField.getError()));
        passwordField.setText("abc");
        emailField.requestFocus();
        assertEquals("Too short", String.valueOf(passwordField.getError()));
        // With both fields failing, the click starts no progress dialog and no sign-in.
        screen.findViewById(R.id.btnSignIn).performClick();
        settle();
        assertFalse(screen.progressDialog.isShowing());
        assertNull(app().state.getLoginResponse());

        emailField.setText(email);
        passwordField.setText("wrong-password");
        // IME Go on the password field submits the form as the button does.
        passwordField.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitUntil(() -> dialogText().contains("Sign In Failed"));
        // A failed sign-in leaves login type 0, so nothing is kept.
        assertEquals(0, app().prefsStore.getLoginType());

        passwordField.setText(PASSWORD);
        passwordField.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitForStart(screen, InboxActivity.class);
    }

    /** A 401 (the session has gone) signs in again with the kept login and repeats the call. (A kept login that fails: SignOutTest.) */
    @Test
    public void anExpiredSessionSignsInAgain() {
        String email = newEmail();
        server.addChild(newAccount(email), "Amy Williams", "101");
        // The activity is paused, stopped and destroyed, so only the kept login and the cookies
        // remain.
        signIn(email, PASSWORD).pause().stop().destroy();

        // Clearing cookies drops the session, so the first request gets a 401. Six entries show up
        // only if the app signs in again and repeats the call.
        app().httpClient.clearCookies();
        NotificationPrefsActivity prefs = launch(NotificationPrefsActivity.class).get();
        android.widget.ListView list = prefs.findViewById(R.id.lvSettings);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        assertEquals(1, app().prefsStore.getLoginType());
    }
}
