/*
 * Validates one sign-up field when it loses focus, with mode choosing which: 0 full name, 1 email,
 * any other value password.
 */
package app.activity;

import android.view.View;

import org.galtafen.activities.SignUpActivity;

public final class SignUpFocusListener implements View.OnFocusChangeListener {

    public final int mode;
    public final SignUpActivity activity;

    public SignUpFocusListener(SignUpActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0:
                // Gaining focus does nothing, and the validator's returned flag is not used here.
                if (!hasFocus) {
                    activity.validateFullName();
                }
                break;
            case 1:
                if (!hasFocus) {
                    activity.validateEmail();
                }
                break;
            default:
                if (!hasFocus) {
                    activity.validatePassword();
                }
                break;
        }
    }
}
