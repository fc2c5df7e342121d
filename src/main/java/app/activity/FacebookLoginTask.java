/*
 * Sends a sign-in request after a Facebook login and records the result. As in the activation
 * flow, runRequest registers the device and writes its id into the SignInRequest body before the
 * base ApiTask runs the call. On a successful response onPostExecute sets login type 2, keeps the
 * current Facebook token and blanks the stored email and password; every other outcome clears the
 * express login and facebookLoginPending.
 */
package app.activity;

import android.content.Context;


import app.data.ApiRequest;
import app.data.ApiTask;
import com.facebook.AccessToken;
import org.galtafen.activities.SignInActivity;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.SignInRequest;
import org.galtafen.model.ValidationFailure;

public final class FacebookLoginTask extends ApiTask {
    public final SignInActivity activity;

    public FacebookLoginTask(SignInActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object runRequest(ApiRequest... requests) {
        if (!activity.app.registerDevice()) {
            return null;
        }
        ((SignInRequest) requests[0].body).deviceRegId = activity.app.prefsStore.getDeviceRegId();
        return super.runRequest(requests);
    }

    @Override
    public final Object doInBackground(Object[] requests) {
        return this.runRequest((ApiRequest[]) requests);
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        boolean isSuccess = false;
        if (result instanceof ServerResponse) {
            this.activity.app.state.setLoginResponse((ServerResponse) result);
            // A ServerResponse with success false is still stored as the login response, then
            // handled as a failure below with no dialog.
            if (this.activity.app.state.getLoginResponse().success) {
                this.activity.app.prefsStore.setLoginType(2);
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    // With no current access token, null is stored in place of a token.
                    this.activity.app.prefsStore.setFacebookToken(null);
                } else {
                    this.activity.app.prefsStore.setFacebookToken(accessToken.getToken());
                }

                this.activity.app.prefsStore.setEmail("");
                this.activity.app.prefsStore.setPassword("");
                SignInActivity.routeAfterLogin(this.activity);
                this.activity.loginStarted = false;
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } else if (result instanceof ValidationFailure) {
            ValidationFailure failure = (ValidationFailure) result;
            // Only an alreadyRegistered code on the first failure gets a dialog; the shared
            // failure handling below still runs.
            if (failure.failures.size() > 0 && failure.failures.get(0).getCode().equals("emailAddress:alreadyRegistered")) {
                this.activity.app.showErrorDialog(this.activity.activity, "Facebook Account Not Linked", "Please sign in to Brightpath with the email and password you registered with. If you\u2019d prefer to sign in with Facebook in future, once signed in select \u2018Connect with Facebook\u2019 from the settings menu.");
            }

            isSuccess = false;
        } else {
            isSuccess = false;
        }

        if (!isSuccess) {
            SignInActivity.clearExpressLogin();
            this.activity.app.facebookLoginPending = false;
        }

        // Success clears loginStarted first, so progress is dismissed here only on failure paths.
        if (this.activity.loginStarted) {
            this.activity.dismissProgress();
            this.activity.loginInFlight = false;
        }

    }
}
