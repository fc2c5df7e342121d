package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.AccessToken;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends AppTestCase {
    /**
     * Starts SignUpActivity with the intent the splash started, so it opens as it would in the
     * app. setText moves no focus, so the focus-loss field checks do not run here.
     */
    static SignUpActivity fill(String name, String email, String password) {
        SplashActivity splash = launch(SplashActivity.class).get();
        splash.findViewById(R.id.btnSignUp).performClick();
        SignUpActivity screen = launch(SignUpActivity.class, nextStarted(splash)).get();
        ((EditText) screen.findViewById(R.id.etFullName)).setText(name);
        ((EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        return screen;
    }

    /** From the splash's Sign up button: the account is created, then the emailed link activates it and signs in. */
    @Test
    public void signUpThenTheActivationLinkSignsIn() {
        String email = newEmail();
        SignUpActivity screen = fill("Clara Oswald", email, PASSWORD);
        screen.findViewById(R.id.btnSignUp).performClick();
        waitUntil(() -> dialogText().contains("Account Created"));
        assertEquals(3, app().prefsStore.getLoginType());
        assertEquals(email, app().prefsStore.securePrefs.getString("cachedEmail", ""));

        // The link is built from the code the server issued for this email. Launching
        // SignInActivity with it stands for the user tapping the emailed link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galtafen://activate/" + server.activationCode(email)));
        SignInActivity signIn = launch(SignInActivity.class, link).get();
        // The test passes only if the sign-in screen goes on to the inbox, which shows that the
        // link signed the user in.
        waitForStart(signIn, InboxActivity.class);
        assertEquals("Clara Oswald", app().state.getLoginResponse().userInfo.fullName);
        assertEquals(1, app().prefsStore.getLoginType());
    }

    /** Used and unknown codes fail with their own messages, and a code is tried only once. */
    @Test
    public void aUsedOrUnknownActivationCodeFails() {
        String email = newEmail();
        newAccount(email);
        // newAccount has already used this account's code, so the same code is refused as used.
        Intent used = new Intent(Intent.ACTION_VIEW, Uri.parse("galtafen://activate/" + server.activationCode(email)));
        ActivityController<SignInActivity> screen = launch(SignInActivity.class, used);
        waitUntil(() -> dialogText().contains("already been used"));
        assertTrue(dialogText().contains("Activation Failed"));
        ShadowDialog.getLatestDialog().dismiss();
        // Leaving the screen and coming back must not send the code again. A second try would
        // bring back the progress dialog or show a new dialog, and the next two checks look for
        // both.
        screen.pause().resume();
        settle();
        assertFalse(screen.get().progressDialog.isShowing());
        assertEquals("", dialogText());

        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("galtafen://activate/nosuchcode"));
        launch(SignInActivity.class, unknown);
        waitUntil(() -> dialogText().contains("didn\u2019t recognise the activation code"));
        // A failed activation leaves the user signed out.
        assertNull(app().state.getLoginResponse());
    }

    /** Sign up with Facebook opens the Facebook login; a Facebook account linked to no account is refused and cleared. */
    @Test
    public void signUpWithAnUnlinkedFacebookAccount() {
        // The Facebook route ignores the form, so the fields stay empty.
        SignUpActivity screen = fill("", "", "");
        screen.findViewById(R.id.btnFbSignUp).performClick();
        Intent next = nextStarted(screen);
        assertTrue(screen.isFinishing());
        SignInActivity signIn = launch(SignInActivity.class, next).get();
        // The nanoTime suffix gives a Facebook account that no server account is linked to.
        facebookAnswers(signIn, "fb-unlinked-" + System.nanoTime());
        waitUntil(() -> dialogText().contains("Facebook Account Not Linked"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(app().state.getLoginResponse());
        assertEquals(0, app().prefsStore.getLoginType());
    }

    /** The field checks on focus loss stop the request; the server's answers for known emails. */
    @Test
    public void fieldChecksAndKnownEmails() {
        SignUpActivity screen = fill("Clara", "clara@", "12345");
        EditText name = screen.findViewById(R.id.etFullName), email = screen.findViewById(R.id.etEmail);
        EditText password = screen.findViewById(R.id.etPassword);
        // Focusing each field in turn and then the first again makes each of the three lose focus
        // once, which runs its check. The one-word name, the email with no domain and the
        // five-character password each fail.
        name.requestFocus();
        email.requestFocus();
        password.requestFocus();
        name.requestFocus();
        assertEquals("Must be full name!", String.valueOf(name.getError()));
        assertEquals("Must be a valid email address", String.valueOf(email.getError()));
        assertEquals("Too short", String.valueOf(password.getError()));
        // While field errors show, the request is not sent: no progress dialog appears and the
        // login type stays 0.
        screen.findViewById(R.id.btnSignUp).performClick();
        settle();
        assertFalse(screen.progressDialog.isShowing());
        assertEquals(0, app().prefsStore.getLoginType());

        // An activated account's email: the server's field error shows on the email field.
        String taken = newEmail();
        newAccount(taken);
        name.setText("Clara Oswald");
        email.setText(taken);
        password.setText(PASSWORD);
        screen.findViewById(R.id.btnSignUp).performClick();
        waitUntil(() -> "Already registered!".equals(String.valueOf(email.getError())));
        assertEquals("", dialogText());

        // Signed up before but never activated: the activation email is sent again.
        String pending = newEmail();
        // The name and password are still set from the block above. The first tap creates the
        // pending account, and the second tap with the same email is answered with the dialog.
        email.setText(pending);
        screen.findViewById(R.id.btnSignUp).performClick();
        waitUntil(() -> dialogText().contains("Account Created"));
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.btnSignUp).performClick();
        waitUntil(() -> dialogText().contains("Email Already Exists"));

        // Up goes back to the splash.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
