package listeners;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import android.net.Uri;

import app.data.ApiRequest;
import app.inbox.FacebookConnectTask;
import app.inbox.SettingsFragment;

import org.galtafen.activities.SignInActivity;
import org.galtafen.model.FacebookConnect;

/**
 * The app's merged Facebook login callback; kind picks the owner. A cancelled or failed login
 * started from the settings (kind 16) connects nothing.
 */
public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    public final Object owner;
    public final int kind;

    public FacebookLoginCallback(Object owner, int kind) {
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
            case 16: {
                // "Connect with Facebook" in the settings: the server connects the granted token
                // to this account; FacebookConnectTask handles the answer.
                SettingsFragment settings = (SettingsFragment) owner;
                FacebookConnect connect = new FacebookConnect();
                connect.accessToken = result.getAccessToken().getToken();
                Uri uri = Uri.parse("https://app.example/api/user/account/facebook");
                ApiRequest request = new ApiRequest(uri, FacebookConnect.class, connect);
                new FacebookConnectTask(settings, settings.context).execute(request);
                break;
            }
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
