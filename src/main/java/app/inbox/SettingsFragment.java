/*
 * Builds the settings screen from the preferences resource and routes the support, sign-out and
 * Facebook preferences to this fragment's own click handler. The Facebook preference shows either
 * a connect button or a disabled connected label, depending on whether the SDK holds an access
 * token. A callback manager created in the connect case receives login results forwarded from
 * onActivityResult. Sign-out asks for confirmation only when the logged-in user has dependents.
 */
package app.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;

import com.facebook.login.LoginManager;

import java.util.Arrays;

import listeners.FacebookLoginCallback;
import app.dialogs.Alerts;
import app.tasks.DialogClickListener;
import org.galtafen.app.GaltafenApp;

/**
 * Settings screen. It handles clicks for the support, sign-out and Facebook preferences by
 * registering itself as each preference's click listener.
 */
public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    public static final int DEFAULT_FLAG = 0;
    public GaltafenApp app;
    public Context context;
    /**
     * Stays null unless refreshProfilePic runs while no access token exists; onActivityResult
     * forwards results only when it is set.
     */
    public com.facebook.CallbackManager fbCallbackManager;

    @Override
    public final void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
        // inflate the preferences and show the screen with the given key
        setPreferencesFromResource(org.galtafen.app.R.xml.preferences, rootKey);

        this.app = (GaltafenApp) getActivity().getApplication();
        this.context = getContext();

        // support
        Preference support = findPreference("support");
        // Each preference is looked up by key and may be missing from the resource, so every
        // lookup is null-checked.
        if (support != null) {
            support.setOnPreferenceClickListener(this);
        }

        // Facebook
        this.refreshProfilePic();

        // log out
        Preference logoutPref = findPreference("signOut");
        if (logoutPref != null) {
            logoutPref.setOnPreferenceClickListener(this);
            SpannableString signOutTitle = new SpannableString("Sign Out");
            signOutTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, signOutTitle.length(), 0);
            logoutPref.setTitle(signOutTitle);
        }

        // version
        Preference version = findPreference("version");
        if (version != null) {
            version.setSummary(String.format("%s (%s)", "3.8.0", String.valueOf(71)));
        }
    }

    /**
     * Updates the Facebook connect preference depending on whether a Facebook access token exists.
     */
    public final void refreshProfilePic() {
        final Preference fbConnect = findPreference("fbConnect");
        if (fbConnect != null) {
            // A null current access token means no Facebook session is active, so the connect
            // button is offered.
            if (com.facebook.AccessToken.getCurrentAccessToken() == null) {
                // Not connected to Facebook, show a button that can be used to connect.
                fbConnect.setTitle("Connect with Facebook");
                fbConnect.setSummary("Sign in more easily");
                fbConnect.setOnPreferenceClickListener(this);
                // Init Facebook.
                this.fbCallbackManager = com.facebook.CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(this.fbCallbackManager, new FacebookLoginCallback(this, 16));
            } else {
                fbConnect.setOnPreferenceClickListener(this);
                SpannableString connectedTitle = new SpannableString("Connected with Facebook");
                connectedTitle.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, connectedTitle.length(), 0);
                fbConnect.setTitle(connectedTitle);
                // disable the preference
                fbConnect.setEnabled(false);
                fbConnect.setSummary(null);
            }
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled; unknown keys return false so default handling
        // continues.
        switch (preference.getKey()) {
            case "fbConnect": {
                // Requests the public_profile and email read permissions; the outcome comes back
                // through onActivityResult to the callback manager.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                return true;
            }
            case "support":
                Alerts.openSupport(this.context);
                return true;
            case "signOut": {
                final androidx.fragment.app.FragmentActivity activity = this.getActivity();
                // Confirmation is needed only when the cached user has a nonzero dependent count.
                // A missing login response or user info signs out at once.
                if (app.state.getLoginResponse() != null && app.state.getLoginResponse().userInfo != null
                        && app.state.getLoginResponse().userInfo.getDependentCount() != 0) {
                    // ask for confirmation, as notifications for the dependents stop
                    androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    dialog.setTitle("Sign Out");
                    // A count above 1 picks the plural message; exactly 1 picks the singular one.
                    if (app.state.getLoginResponse().userInfo.getDependentCount() > 1) {
                        dialog.setMessage("This means you won\u2019t receive notifications of messages from your children\u2019s schools.");
                    } else {
                        dialog.setMessage("This means you won\u2019t receive notifications of messages from your child\u2019s school.");
                    }
                    // The dialog's buttons pass their work to DialogClickListener with modes 1 and
                    // 2; this method itself signs out only on the path without dependents.
                    dialog.setNegativeButton("Cancel", new DialogClickListener(app, 1));
                    dialog.setPositiveButton("Sign Out", new DialogClickListener(app, 2));
                    dialog.show();
                } else {
                    app.logout(null);
                }
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook SDK finish a login started from the connect preference.
        if (this.fbCallbackManager != null)
            this.fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
