package app.inbox;

import a0.i0_2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.callbacks.FacebookConnectCallback;
import app.dialogs.Alerts;
import app.tasks.DialogClickListener;
import org.galtafen.app.GaltafenApp;

/**
 * Settings screen. It handles clicks for the support, sign-out and Facebook preferences by
 * assigning itself to each preference's s field.
 */
public class SettingsFragment extends b1.t_2 implements b1.m_2 {
    public static final int DEFAULT_FLAG = 0;
    public GaltafenApp app;
    public Context context;
    public p3.h_2 fbCallbackManager;

    @Override
    public final void f0(String rootKey) {
        // inflate the preferences and show the screen with the given key
        final b1.b0_2 manager = this.k0;
        // k0 is set only after the base onCreate has run, so calling this earlier fails at once.
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        final Context themedContext = V();
        // e stays true only while the preference tree is inflated and attached. It is cleared
        // right after the pending editor is applied.
        manager.e = true;
        final b1.x_2 inflater = new b1.x_2(themedContext, manager);
        final XmlResourceParser parser = themedContext.getResources().getXml(org.galtafen.app.R.xml.preferences);
        PreferenceGroup root;
        try {
            // The parser is closed even if inflation throws.
            root = inflater.c(parser);
        } finally {
            parser.close();
        }
        final PreferenceScreen screen = (PreferenceScreen) root;
        Preference preference = screen;
        preference.j(manager);
        final SharedPreferences.Editor editor = manager.d;
        if (editor != null) {
            editor.apply();
        }
        manager.e = false;
        if (rootKey != null) {
            // Any lookup result that is not a PreferenceScreen, including null, throws.
            preference = screen.y(rootKey);
            if (!(preference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(i0_2.m("Preference object with key ", rootKey,
                        " is not a PreferenceScreen"));
            }
        }
        final PreferenceScreen newScreen = (PreferenceScreen) preference;
        final b1.b0_2 currentManager = this.k0;
        final PreferenceGroup oldScreen = currentManager.g;
        boolean changed;
        // Replacing the screen calls m() on the old one first. Setting the same screen again
        // changes nothing and posts no message.
        if (newScreen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.m();
            }
            currentManager.g = newScreen;
            changed = true;
        } else {
            changed = false;
        }
        if (changed && newScreen != null) {
            m0 = true;
            if (n0) {
                final Handler handler = this.p0;
                // At most one message 1 is queued at a time, so repeated changes before it is
                // handled collapse into one.
                if (!handler.hasMessages(1)) {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }

        // These are set after the screen is built. FacebookConnectTask reads both fields through
        // this fragment.
        this.app = (GaltafenApp) j().getApplication();
        this.context = m();

        // support
        Preference support = e0("support");
        if (support != null) {
            support.s = this;
        }

        // Facebook
        this.refreshProfilePic();

        // log out
        Preference logoutPref = e0("signOut");
        if (logoutPref != null) {
            logoutPref.s = this;
            SpannableString errorText = new SpannableString("Sign Out");
            // The span runs from 0 to the text length, colouring the whole sign-out title red.
            errorText.setSpan(new ForegroundColorSpan(Color.RED), 0, errorText.length(), 0);
            logoutPref.v(errorText);
        }

        // version
        Preference version = e0("version");
        if (version != null) {
            // This shows, for example, "3.8.0 (71)".
            version.u(String.format("%s (%s)", "3.8.0", String.valueOf(71)));
        }
    }

    /**
     * Updates the Facebook connect preference depending on whether a Facebook access token exists.
     */
    public final void refreshProfilePic() {
        final Preference fbConnect = e0("fbConnect");
        if (fbConnect != null) {
            final Date now = b3.a_2.z;
            // A null result selects the connect button. Anything else shows the connected,
            // disabled state.
            if (com.bumptech.glide.d_2.p() == null) {
                // Not connected to Facebook, show a button that can be used to connect.
                fbConnect.v("Connect with Facebook");
                fbConnect.u("Sign in more easily");
                fbConnect.s = this;
                // Init Facebook.
                this.fbCallbackManager = new p3.h_2();
                y3.x_2.a().e(this.fbCallbackManager, new FacebookConnectCallback(this, 16));
            } else {
                fbConnect.s = this;
                SpannableString errorText = new SpannableString("Connected with Facebook");
                errorText.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, errorText.length(), 0);
                fbConnect.v(errorText);
                // disable the preference
                if (fbConnect.C) {
                    fbConnect.C = false;
                    fbConnect.h(fbConnect.w());
                    fbConnect.g();
                }
                // This clears the summary set while disconnected.
                fbConnect.u(null);
            }
        }
    }

    @Override
    public final boolean k(Preference preference) {
        // Dispatch is on the preference key. Returning false leaves other keys unhandled.
        switch (preference.y) {
            case "fbConnect": {
                final y3.x_2 session = y3.x_2.a();
                final List permissions = Arrays.asList(new String[]{"public_profile", "email"});
                p3.x_2 fbCallback = new p3.x_2(this);
                y3.x_2.g(permissions);
                // UUID text is 36 characters of hex digits and hyphens, so it meets the rule
                // below.
                String randomState = UUID.randomUUID().toString();

                // the state must not be empty and must not contain spaces
                if (randomState.length() == 0 || e9.j_2.B(randomState, ' ', 0, false, 6) >= 0) {
                    throw new IllegalArgumentException("Failed requirement.".toString());
                } else {
                    HashSet permissions1 = permissions != null ? new HashSet<>(permissions) : new HashSet<>();
                    // openid is always added, so the request asks for public_profile, email and
                    // openid.
                    permissions1.add("openid");
                    Set missingPermissions = Collections.unmodifiableSet(permissions1);
                    Set rePermissions = Collections.unmodifiableSet(new HashSet<>(missingPermissions));

                    y3.o_2 loginConfig = new y3.o_2(rePermissions, b3.w_2.c(), randomState, session.b, randomState);
                    Date now = b3.a_2.z;
                    loginConfig.t = com.bumptech.glide.d_2.x();
                    loginConfig.x = null;
                    loginConfig.y = false;
                    loginConfig.A = false;
                    loginConfig.B = false;

                    // Returning true marks the click as handled once login has started.
                    session.f(new u1.v_2(fbCallback), loginConfig);
                    return true;
                }
            }
            case "support":
                Alerts.openSupport(this.context);
                return true;
            case "signOut": {
                final GaltafenApp app = this.app;
                final androidx.fragment.app.u_2 activity = this.j();
                // Missing login data or a dependent count of zero skips the dialog and logs out at
                // once.
                if (app.state.getLoginResponse() != null && app.state.getLoginResponse().userInfo != null
                        && app.state.getLoginResponse().userInfo.getDependentCount() != 0) {
                    // ask for confirmation, as notifications for the dependents stop
                    p3.j_2 dialog = new p3.j_2(activity);
                    dialog.k("Sign Out");
                    // The plural wording is used for more than one dependent.
                    if (app.state.getLoginResponse().userInfo.getDependentCount() > 1) {
                        dialog.h("This means you won\u2019t receive notifications of messages from your children\u2019s schools.");
                    } else {
                        dialog.h("This means you won\u2019t receive notifications of messages from your child\u2019s school.");
                    }
                    dialog.j("Cancel", new DialogClickListener(app, 1));
                    dialog.i("Sign Out", new DialogClickListener(app, 2));
                    dialog.l();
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
    public final void y(int requestCode, int resultCode, Intent data) {
        super.y(requestCode, resultCode, data);
        // The manager is null until refreshProfilePic has run while disconnected. Results arriving
        // before that reach only the base class.
        if (this.fbCallbackManager != null)
            this.fbCallbackManager.a(requestCode, resultCode, data);
    }
}
