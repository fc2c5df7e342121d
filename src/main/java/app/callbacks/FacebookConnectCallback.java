package app.callbacks;

import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import app.data.ApiRequest;
import app.inbox.FacebookConnectTask;
import app.inbox.SettingsFragment;
import org.galtafen.model.FacebookConnect;

/**
 * The Facebook login started from the settings' "Connect with Facebook": a granted token is sent to
 * the server, which connects it to this account; FacebookConnectTask handles the answer.
 */
public final class FacebookConnectCallback implements FacebookCallback<LoginResult> {
    public final SettingsFragment settings;

    public FacebookConnectCallback(SettingsFragment settings, int kind) {
        this.settings = settings;
    }

    @Override
    public final void onSuccess(LoginResult result) {
        FacebookConnect connect = new FacebookConnect();
        connect.accessToken = result.getAccessToken().getToken();
        Uri uri = Uri.parse("https://app.example/api/user/account/facebook");
        ApiRequest request = new ApiRequest(uri, FacebookConnect.class, connect);
        new FacebookConnectTask(settings, settings.context).execute(request);
    }

    @Override
    public final void onCancel() {
        // The user closed the Facebook login; nothing is connected.
    }

    @Override
    public final void onError(FacebookException error) {
        // The Facebook login failed; nothing is connected.
    }
}
