package listeners;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.galtafen.activities.SignInActivity;

/**
 * The app's merged Facebook login callback; kind picks the owner.
 */
public final class ActivityCallback implements FacebookCallback<LoginResult> {

    public final Object owner;
    public final int kind;

    public ActivityCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onSuccess(LoginResult result) {
        switch (kind) {
            case 15:
                // The SDK has set the current access token; sign in to the server with it.
                ((SignInActivity) owner).attemptFacebookLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel() {
        switch (kind) {
            case 15:
                ((SignInActivity) owner).dismissProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(FacebookException error) {
        switch (kind) {
            case 15: {
                SignInActivity activity = (SignInActivity) owner;
                activity.dismissProgress();
                activity.showError("Facebook Sign In Failed");
                break;
            }
            default:
                break;
        }
    }
}
