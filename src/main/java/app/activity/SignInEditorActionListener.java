/*
 * Starts a login when the keyboard's Go action is pressed in a field this listener is attached to.
 */
package app.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.galtafen.activities.SignInActivity;

public final class SignInEditorActionListener implements TextView.OnEditorActionListener {
    public final SignInActivity activity;

    public SignInEditorActionListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            this.activity.attemptLogin();
        }

        // Returning false leaves the event unconsumed, so the system's default handling for the
        // action still runs.
        return false;
    }
}
