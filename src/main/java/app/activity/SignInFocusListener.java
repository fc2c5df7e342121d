package app.activity;

import android.view.View;

import org.galtafen.activities.SignInActivity;

public final class SignInFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final SignInActivity activity;

    public SignInFocusListener(SignInActivity signInActivity, int flag) {
        this.action = flag;
        this.activity = signInActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (action) {
            case 0:
                int defaultMask = SignInActivity.DEFAULT_RESULT;
                if (!hasFocus) {
                    this.activity.validateEmail();
                }
                break;
            default:
                defaultMask = SignInActivity.DEFAULT_RESULT;
                if (!hasFocus) {
                    this.activity.validatePassword();
                }
        }

    }
}
