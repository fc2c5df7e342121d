/*
 * Runs an account activation request in the background for SignInActivity and turns the outcome
 * into app state or a message. runRequest registers the device first and writes its registration
 * id into the request body before the base ApiTask sends it. onPostExecute then either stores a
 * successful response as the login and routes onward, or shows a message chosen by the kind of
 * failure. The activity's loginStarted and loginInFlight flags are shared with the screen and
 * reset here.
 */
package app.activity;

import android.content.Context;

import app.data.ApiError;
import app.data.ApiRequest;
import app.data.ApiTask;
import app.dialogs.Alerts;
import org.galtafen.activities.SignInActivity;
import org.galtafen.model.ActivationRequest;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.ValidationFailure;

public final class ActivationTask extends ApiTask {
    public final SignInActivity activity;

    public ActivationTask(SignInActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }


    @Override
    public final Object runRequest(ApiRequest... requests) {
        // Registration must succeed before an id can be read from prefsStore; returning null makes
        // onPostExecute show the generic "Activation Failed" error.
        if (!this.activity.app.registerDevice()) {
            return null;
        }
        ((ActivationRequest) requests[0].body).deviceRegId = this.activity.app.prefsStore.getDeviceRegId();
        return super.runRequest(requests);
    }

    @Override
    public final Object doInBackground(Object[] requests) {
        // Only the first element of the array is passed on, as a single request.
        return this.runRequest((ApiRequest) requests[0]);
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (result instanceof ServerResponse) {
            this.activity.app.state.setLoginResponse((ServerResponse) result);
            this.activity.app.prefsStore.setLoginType(1);
            SignInActivity.routeAfterLogin(this.activity);
            this.activity.loginStarted = false;
        } else if (result instanceof ValidationFailure) {
            ValidationFailure failure = (ValidationFailure) result;
            if (failure.failures.size() > 0) {
                // Only the first failure's code is checked; any other code leaves no alert.
                if (failure.failures.get(0).getCode().equals("activationCodeAlreadyUsed")) {
                    Alerts.show(this.activity.activity, "Activation Failed", "This activation code has already been used. Please try and sign in.");
                } else if (failure.failures.get(0).getCode().equals("activationCodeNotRecognised")) {
                    Alerts.show(this.activity.activity, "Activation Failed", "We didn\u2019t recognise the activation code.");
                }
            }
        } else if (result instanceof ApiError) {
            this.activity.showError("Activation not Recognised");
        } else if (result == null) {
            this.activity.showError("Activation Failed");
        }

        // A success clears loginStarted above, so this progress cleanup runs only for outcomes
        // that leave loginStarted set.
        if (this.activity.loginStarted) {
            this.activity.dismissProgress();
            this.activity.loginInFlight = false;
        }

    }
}
