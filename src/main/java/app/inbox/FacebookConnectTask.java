/*
 * Reacts to the result of a Facebook connect request. A FacebookConnect result copies its profile
 * picture info into the logged-in user and refreshes the settings preference. Any other result
 * logs out of the Facebook SDK.
 */
package app.inbox;

import android.content.Context;

import com.facebook.login.LoginManager;


import app.data.ApiTask;
import app.dialogs.Alerts;
import org.galtafen.model.FacebookConnect;
import org.galtafen.model.ValidationFailure;

/**
 * Handle response from FB connect request.
 */
public final class FacebookConnectTask extends ApiTask {
    public final SettingsFragment settings;

    public FacebookConnectTask(SettingsFragment settings, Context context) {
        super(context);
        this.settings = settings;
    }

    @Override
    public final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (result instanceof FacebookConnect) {
            final FacebookConnect fbc = (FacebookConnect) result;
            // change fb profile pic
            this.settings.app.state.getLoginResponse().userInfo.profilePicInfo = fbc.profilePicInfo;
            this.settings.refreshProfilePic();
        } else if (result instanceof ValidationFailure) {
            final ValidationFailure vf = (ValidationFailure) result;
            // The alert appears only when the first failure code is fbConnectedElsewhere; every
            // ValidationFailure still logs out of Facebook.
            if (vf.failures.size() > 0 && vf.failures.get(0).getCode().equals("fbConnectedElsewhere")) {
                Alerts.show(this.settings.context, "Already Connected", "Your Facebook account appears to be connected already to a different Absentix account.");
            }
            // log out of Facebook and disallow express login
            LoginManager.getInstance().logOut();
        } else {
            // log out of Facebook and disallow express login
            LoginManager.getInstance().logOut();
        }
    }
}
