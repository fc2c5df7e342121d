/*
 * Background task for the sign-in screen with two modes. Mode 0 sends an email and password
 * sign-in: it registers the device, writes the registration id into the request, and on success
 * saves the credentials and login type 1 before routing onward. Any other mode leaves the request
 * to the base ApiTask and expects a GetCategories result, which it stores in app state before
 * calling finishOrDefer. In both modes a failure dismisses progress and clears loginInFlight.
 */
package app.activity;

import android.content.Context;

import app.data.ApiError;
import app.data.ApiRequest;
import app.data.ApiTask;
import org.galtafen.activities.SignInActivity;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.SignInRequest;
import org.galtafen.model.messages.GetCategories;

public final class SignInTask extends ApiTask {
    public final int mode;
    public final SignInActivity activity;

    public SignInTask(SignInActivity activity, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object runRequest(ApiRequest... requests) {
        switch (mode) {
            case 0:
                Object result;
                boolean registered = this.activity.app.registerDevice();
                // Failed registration yields null, which onPostExecute reports with the short
                // "Sign in Failed" error.
                if (!registered) {
                    result = null;
                } else {
                    ((SignInRequest) requests[0].body).deviceRegId = this.activity.app.prefsStore.getDeviceRegId();
                    result = super.runRequest(requests);
                }

                return result;
            default:
                return super.runRequest(requests);
        }
    }

    @Override
    public final Object doInBackground(Object[] requests) {
        switch (mode) {
            case 0:
                // Mode 0 must go through this class's runRequest so the device id gets set; other
                // modes use the base implementation unchanged.
                return this.runRequest((ApiRequest[]) requests);
            default:
                return super.doInBackground(requests);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0:
                super.onPostExecute(result);
                if (result instanceof ServerResponse) {
                    this.activity.app.state.setLoginResponse((ServerResponse) result);
                    if (this.activity.app.state.getLoginResponse().success) {
                        this.activity.app.prefsStore.setLoginType(1);
                        // The field values are stored only after the server accepts them, and the
                        // Facebook token is set to an empty string alongside.
                        this.activity.app.prefsStore.setEmail(this.activity.emailField.getText().toString());
                        this.activity.app.prefsStore.setPassword(this.activity.passwordField.getText().toString());
                        this.activity.app.prefsStore.setFacebookToken("");
                        SignInActivity.routeAfterLogin(this.activity);
                        this.activity.loginStarted = false;
                    } else {
                        this.activity.app.showErrorDialog(this.activity.activity, "Sign In Failed", "We don\u2019t recognise your details or your account is not activated yet");
                    }
                } else if (result instanceof ApiError) {
                    // A rejected response and an ApiError get the same dialog text.
                    this.activity.app.showErrorDialog(this.activity.activity, "Sign In Failed", "We don\u2019t recognise your details or your account is not activated yet");
                } else if (result == null) {
                    this.activity.showError("Sign in Failed");
                }

                // Success clears loginStarted above, so only failures reach this cleanup.
                if (this.activity.loginStarted) {
                    this.activity.dismissProgress();
                    this.activity.loginInFlight = false;
                }
                break;
            default:
                super.onPostExecute(result);
                if (result instanceof GetCategories) {
                    GetCategories categories = (GetCategories) result;
                    this.activity.app.state.setMessageCategories(categories.categories);
                    this.activity.app.categoriesLoaded = true;
                    // On success the progress indicator is left to finishOrDefer; it is dismissed
                    // here only when the result is not a GetCategories.
                    this.activity.finishOrDefer();
                } else {
                    this.activity.dismissProgress();
                    this.activity.loginInFlight = false;
                    this.activity.showError("Sign In Failed");
                }
        }

    }
}
