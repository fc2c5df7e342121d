package app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;


import com.facebook.AccessToken;
import org.galtafen.activities.SignInActivity;

public final class SignInButtonListener implements View.OnClickListener {
    public final int action;
    public final SignInActivity activity;

    public SignInButtonListener(SignInActivity signInActivity, int flag) {
        this.action = flag;
        this.activity = signInActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                int defaultMask = SignInActivity.DEFAULT_RESULT;
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    SignInActivity.clearExpressLogin();
                } else {
                    this.activity.startFacebookLogin();
                }
            }
            break;

            case 1: {
                int loginType = this.activity.app.prefsStore.getLoginType();
                boolean emailValid = this.activity.validateEmail();
                boolean passValid = this.activity.validatePassword();
                boolean[] valid = new boolean[]{emailValid, passValid};
                int lenValid = valid.length;
                int index = 0;

                boolean bool;
                while (true) {
                    if (index >= lenValid) {
                        bool = true;
                        break;
                    }

                    if (!valid[index]) {
                        bool = false;
                        break;
                    }

                    ++index;
                }

                if (bool) {
                    this.activity.attemptLogin();
                } else if (loginType == 2) {
                    this.activity.attemptFacebookLogin();
                }
            }
            break;

            default: {
                int defaultMask = SignInActivity.DEFAULT_RESULT;
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://brightpath.example/forgotpw")));
            }
        }

    }
}
