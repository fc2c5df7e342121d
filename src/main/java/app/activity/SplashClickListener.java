/*
 * Splash button handler. Mode 0 opens sign-in for a result with request code 0, so the splash
 * activity hears back when sign-in ends. Any other mode opens sign-up with no result expected.
 */
package app.activity;

import android.content.Intent;
import android.view.View;

import org.galtafen.activities.SignInActivity;
import org.galtafen.activities.SignUpActivity;
import org.galtafen.activities.SplashActivity;

public final class SplashClickListener implements View.OnClickListener {

    public final int mode;
    public final SplashActivity activity;

    public SplashClickListener(SplashActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                final Intent signInIntent = new Intent(activity.getApplicationContext(), SignInActivity.class);
                activity.startActivityForResult(signInIntent, 0);
                break;
            default:
                final Intent signUpIntent = new Intent(activity.getApplicationContext(), SignUpActivity.class);
                activity.startActivity(signUpIntent);
                break;
        }
    }
}
