/*
 * Sign-up screen button handler. Action 0 switches to sign-in with the performFbClick extra set
 * and closes this screen. Any other action validates the form and, only if every field passes,
 * sends the sign-up request through ApiResultTask mode 2, which registers the device before
 * posting.
 */
package app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.ApiRequest;
import org.galtafen.activities.SignInActivity;
import org.galtafen.activities.SignUpActivity;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.SignUpRequest;

public final class SignUpClickListener implements View.OnClickListener {

    public final int action;
    public final SignUpActivity activity;

    public SignUpClickListener(SignUpActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                final Intent intent = new Intent(activity.getApplicationContext(), SignInActivity.class);
                intent.putExtra("performFbClick", true);
                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                // Building the array calls all three validators, so each invalid field shows its
                // error at once; chaining with && would stop at the first failure.
                final boolean[] valid = new boolean[]{
                        activity.validateFullName(),
                        activity.validateEmail(),
                        activity.validatePassword()
                };
                boolean formValid = true;
                // Any false entry blocks the request; for example, [true, false, true] sends
                // nothing.
                for (boolean b : valid) {
                    if (b == false) {
                        formValid = false;
                        break;
                    }
                }
                if (formValid) {
                    final SignUpRequest signUpRequest = new SignUpRequest();
                    signUpRequest.name = activity.fullNameField.getText().toString();
                    signUpRequest.email = activity.emailField.getText().toString();
                    signUpRequest.password = activity.passwordField.getText().toString();
                    final Uri uri = Uri.parse("https://service.example/api/session/signup");
                    final ApiRequest apiRequest = new ApiRequest(uri, ServerResponse.class, signUpRequest);
                    // The dialog is configured and shown only when not already visible, so a
                    // repeated tap leaves it as it is. ApiResultTask mode 2 dismisses it when the
                    // reply arrives.
                    if (!activity.progressDialog.isShowing()) {
                        activity.progressDialog.setMessage("Creating account…");
                        activity.progressDialog.setCancelable(false);
                        activity.progressDialog.setIndeterminate(true);
                        activity.progressDialog.show();
                    }
                    GaltafenApp.executeAsync(new ApiResultTask(activity, activity, 2), apiRequest);
                }
        }
    }
}
