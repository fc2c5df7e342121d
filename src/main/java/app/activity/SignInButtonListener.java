/*
 * Handles clicks on the sign-in screen, with action choosing the behaviour: 0 acts on the Facebook
 * session, 1 validates the form and signs in, and any other value opens a web page through an
 * ACTION_VIEW intent.
 */
package app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;


import com.facebook.AccessToken;
import org.galtafen.activities.SignInActivity;

public final class SignInButtonListener implements View.OnClickListener {
    public final int action;
    public final SignInActivity activity;

    public SignInButtonListener(SignInActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // An existing access token leads to clearing the express login; a new Facebook
                // login starts only when there is none.
                if (accessToken != null) {
                    SignInActivity.clearExpressLogin();
                } else {
                    this.activity.startFacebookLogin();
                }
            }
            break;

            case 1: {
                int loginType = this.activity.app.prefsStore.getLoginType();
                // Both validators run before the check, so each field shows its own error even
                // when the first is already invalid.
                boolean emailValid = this.activity.validateEmail();
                boolean passValid = this.activity.validatePassword();
                boolean[] valid = new boolean[]{emailValid, passValid};
                int count = valid.length;
                int index = 0;

                boolean allValid;
                // Stops at the first false entry: with email valid and password invalid, index 0
                // passes, index 1 fails and allValid is false.
                while (true) {
                    if (index >= count) {
                        allValid = true;
                        break;
                    }

                    if (!valid[index]) {
                        allValid = false;
                        break;
                    }

                    ++index;
                }

                if (allValid) {
                    this.activity.attemptLogin();
                } else if (loginType == 2) {
                    this.activity.attemptFacebookLogin();
                }
            }
            break;

            default: {
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://brightpath.example/forgotpw")));
            }
        }

    }
}
