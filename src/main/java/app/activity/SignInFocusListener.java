/*
 * Validates on focus loss, calling validateEmail for action 0 and validatePassword for any other
 * action, so an error appears once the user leaves a field rather than while typing.
 */
package app.activity;

import android.view.View;

import org.galtafen.activities.SignInActivity;

public final class SignInFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final SignInActivity activity;

    public SignInFocusListener(SignInActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (action) {
            case 0:
                if (!hasFocus) {
                    this.activity.validateEmail();
                }
                break;
            default:
                if (!hasFocus) {
                    this.activity.validatePassword();
                }
        }

    }
}
