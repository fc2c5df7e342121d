/*
 * Runs the sign-in screen, which signs a user in in one of two ways: with the typed email and
 * password, or with the current Facebook access token. It also activates an account when it is
 * opened from an activation deep link. Each path replaces app.state, shows a progress dialog and
 * hands an ApiRequest to a background task. The flags loginInFlight and pendingFinish connect
 * those tasks to the activity lifecycle: loginInFlight stops a second request from starting, and
 * finishOrDefer waits for the next onResume if the app is not in the foreground. routeAfterLogin
 * reads the login response stored in app.state and starts the profile fetch. The static
 * GaltafenApp.isActive flag is shared with the other screens.
 */
package org.galtafen.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import app.tasks.ValidationMessages;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;


import app.data.ReportFetcher;
import app.data.ApiRequest;

import app.dialogs.Alerts;

import app.api.Endpoints;

import java.util.Arrays;
import java.util.List;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.app.GaltafenState;
import org.galtafen.model.ActivationRequest;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.SignInRequest;



import app.util.FieldErrors;

import listeners.FacebookLoginCallback;


import app.activity.SignInButtonListener;
import app.activity.SignInFocusListener;
import app.activity.SignInEditorActionListener;
import app.activity.FacebookLoginTask;
import app.activity.SignInTask;
import app.activity.ActivationTask;
import app.activity.GaltafenActivityBase;
import app.activity.SignInCallback;

public class SignInActivity extends AppCompatActivity {
    public static final int DEFAULT_RESULT = 0;
    /**
     * Alias of this, handed to Alerts.show by showError.
     */
    public final SignInActivity activity = this;
    public ProgressDialog progressDialog = null;
    public CallbackManager callbackManager;
    public Button signInButton = null;
    public Button facebookSignInButton = null;
    public TextView forgotPasswordView;
    public EditText emailField = null;
    public EditText passwordField = null;
    public GaltafenApp app;
    public boolean loginStarted = true;
    /**
     * Set by finishOrDefer while the app is in the background; onResume sees it and calls
     * finishOrDefer again.
     */
    public boolean pendingFinish = false;
    /**
     * Guards attemptLogin and attemptFacebookLogin so that only one request runs at a time. It is
     * set just before a task is launched, and routeAfterLogin clears it when the response has no
     * user info, so the user can retry.
     */
    public boolean loginInFlight = false;
    /**
     * onResume runs on every return to this screen, so this flag makes the performFbClick extra
     * start the Facebook login only once.
     */
    public boolean fbClickHandled = false;
    /**
     * Taken from the intent extra of the same name, default true; when false, finishOrDefer closes
     * the screen without opening InboxActivity.
     */
    public boolean switchToMain = true;
    /**
     * Holds the last activation code that was sent. onResume ignores a link carrying the same
     * code, so resuming with the same intent does not activate the account twice.
     */
    public String lastActivationCode = "";

    /**
     * A missing login response or user info counts as failure: the dialog is closed, the in-flight
     * flag is cleared and an error alert is shown. Otherwise the dialog text changes while a fetch
     * runs. For example, a user with 2 dependents gets fetchDependents with a SignInCallback built
     * with 1; a user with 0 gets fetchCurrentReports with one built with 0. progressDialog must
     * already exist, which onCreate ensures.
     */
    public static void routeAfterLogin(final SignInActivity activity) {
        if ((activity.app.state.getLoginResponse() == null) ||
                (activity.app.state.getLoginResponse().userInfo == null)) {
            activity.dismissProgress();
            activity.loginInFlight = false;
            activity.showError("Sign In Failed");
            return;
        }

        activity.progressDialog.setMessage("Retrieving user profile…");
        if (activity.app.state.getLoginResponse().userInfo.getDependentCount() > 0) {
            ReportFetcher.fetchDependents(activity, new SignInCallback(activity, 1));
        } else {
            ReportFetcher.fetchCurrentReports(activity, new SignInCallback(activity, 0));
        }
    }

    /**
     * Ends the Facebook session through LoginManager, so a later onResume finds no current access
     * token and does not start Facebook sign-in.
     */
    public static void clearExpressLogin() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Turns the validation result into a message and shows it on the field through FieldErrors.
     * Returns true only when the message is null.
     */
    public boolean validateEmail() {
        String emailError = ValidationMessages.messageFor(ValidationMessages.validateEmail(emailField.getText().toString()));
        FieldErrors.showError(emailField, emailError);
        return emailError == null;
    }

    /**
     * Same steps as validateEmail, applied to the password field.
     */
    public boolean validatePassword() {
        String passwordError = ValidationMessages.messageFor(ValidationMessages.validatePassword(passwordField.getText().toString()));
        FieldErrors.showError(passwordField, passwordError);
        return passwordError == null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the Facebook CallbackManager, which is how FacebookLoginCallback,
        // registered in onCreate, receives the login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // The SDK is initialised before the CallbackManager and LoginManager below are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        app = (GaltafenApp)getApplication();

        progressDialog = new ProgressDialog(this);

        forgotPasswordView = (TextView)findViewById(R.id.tvForgotPw);
        signInButton = (Button)findViewById(R.id.btnSignIn);
        facebookSignInButton = (Button)findViewById(R.id.btnFbSignIn);
        emailField = (EditText)findViewById(R.id.etEmail);
        passwordField = (EditText)findViewById(R.id.etPassword);

        switchToMain = getIntent().getBooleanExtra("switchToMain", true);

        LoginManager loginManager = LoginManager.getInstance();
        // Facebook login outcomes are delivered to FacebookLoginCallback through callbackManager.
        loginManager.registerCallback(callbackManager, new FacebookLoginCallback(this, 15));
        // The Facebook button, the sign-in button and the forgot-password link share one listener
        // class, told apart by the integers 0, 1 and 2.
        facebookSignInButton.setOnClickListener(new SignInButtonListener(this, 0));
        signInButton.setOnClickListener(new SignInButtonListener(this, 1));
        emailField.setOnFocusChangeListener(new SignInFocusListener(this, 0));
        passwordField.setOnFocusChangeListener(new SignInFocusListener(this, 1));
        // The password field's keyboard action has its own listener.
        passwordField.setOnEditorActionListener(new SignInEditorActionListener(this));
        forgotPasswordView.setOnClickListener(new SignInButtonListener(this, 2));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        GaltafenActivityBase.applyLabelTitle(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_in, menu);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back to the screen that opened this one, as Back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With isActive false, finishOrDefer records pendingFinish instead of finishing while this
        // screen is paused.
        GaltafenApp.isActive = false;

        app.cookiesReady = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // If a Facebook token is already present, a Facebook sign-in starts on every resume;
        // attemptFacebookLogin returns at once if a request is already running.
        if (AccessToken.getCurrentAccessToken() != null) {
            facebookSignInButton.setText("Log out of Facebook");
            attemptFacebookLogin();
        }

        // If coming from an email activation link
        boolean activationLinkFound = false;
        Uri activationData = getIntent().getData();
        // An activation link is recognised by its host being exactly "activate".
        if ((activationData != null) && (activationData.getHost() != null)) {
            if (activationData.getHost().compareTo("activate") == 0) {
                activationLinkFound = true;
            }
        }

        // The code is the link's last path segment. For example, a link with host activate ending
        // in /abc123 sends code abc123 once; a second resume with the same intent matches
        // lastActivationCode and is skipped.
        if ((activationLinkFound) && (activationData.getLastPathSegment() != null) && (activationData.getLastPathSegment().compareTo(lastActivationCode) != 0)) {
            lastActivationCode = activationData.getLastPathSegment();
            String activationCode = activationData.getLastPathSegment();
            showProgress("Activating Account…");

            // Call Activation endpoint
            ActivationRequest requestData = new ActivationRequest();
            requestData.code = activationCode;
            loginStarted = true;
            // Setting the in-flight flag makes attemptLogin and attemptFacebookLogin return early
            // while activation runs.
            loginInFlight = true;
            try {
                Uri requestUri = Uri.parse("https://service.example/api/user/account/activate");
                ApiRequest apiCallParameters = new ApiRequest(requestUri, ServerResponse.class, requestData);
                new ActivationTask(this, this).execute(apiCallParameters);
            } catch (Exception e) {}

            // Block express login
            clearExpressLogin();
        }

        // isActive must be true before the pendingFinish check, otherwise finishOrDefer would
        // defer again instead of finishing.
        GaltafenApp.isActive = true;
        if (pendingFinish) {
            finishOrDefer();
        }

        // Trigger Facebook sign in if requested
        if ((getIntent().getBooleanExtra("performFbClick", false)) && (!fbClickHandled)) {
            startFacebookLogin();
            fbClickHandled = true;
        }

        // Restore any saved sign in details
        app.cookiesReady = true;
        // Login types 1 and 3 refill both fields from securePrefs; only type 1 then signs in
        // automatically. If a stored value is not a String, getString throws ClassCastException,
        // which is caught, and the default is kept.
        int authentication = app.prefsStore.getLoginType();
        if ((authentication == 1) || (authentication == 3)) {
            String cachedEmail = "";
            try {
                cachedEmail = app.prefsStore.securePrefs.getString("cachedEmail", "");
            } catch (ClassCastException e) {}
            emailField.setText(cachedEmail);
            String cachedPassword = "";
            try {
                cachedPassword = app.prefsStore.securePrefs.getString("cachedPW", "");
            } catch (ClassCastException e) {}
            passwordField.setText(cachedPassword);

            if (authentication == 1) {
                attemptLogin();
            }
        }

        // Moves focus to the root layout rather than leaving it on an input field.
        findViewById(R.id.mainLayout).requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dismisses the login / registration progress dialog.
     */
    public void dismissProgress() {
        // Any exception from dismiss, for instance when the window is already gone, is ignored.
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            }
            catch (Exception ignored) {}
        }
    }

    /**
     * Shows an alert with the given message and a request to try again.
     * @param message The simple error message to show.
     */
    public void showError(String message) {
        Alerts.show(activity, message, "Please try again.");
    }

    /**
     * Shows an indeterminate, non-cancelable progress dialog with the given message.
     */
    public void showProgress(String message) {
        // Does nothing while a dialog is already showing, so a second caller cannot change its
        // text; routeAfterLogin sets the message directly instead.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    public void startFacebookLogin() {
        // Requests only the public profile and email read permissions.
        List<String> permissions = Arrays.asList("public_profile", "email");
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    /**
     * Returns early, in this order: while a request is in flight; when there is no network, with a
     * toast and the dialog closed; and, without any message, when either field is empty. Only
     * after these checks does it replace app.state, so a blocked attempt leaves earlier state in
     * place.
     */
    public void attemptLogin() {
        if (loginInFlight) {
            return;
        }
        // Network Check
        if (!app.isNetworkAvailable()) {
            Toast.makeText(this, "An active internet connection is required to login", Toast.LENGTH_LONG).show();
            dismissProgress();
            return;
        }

        if ((emailField.getText().toString().length() == 0) ||
            (passwordField.getText().toString().length() == 0))
        {
            return;
        }

        showProgress("Signing In…");

        // New state
        app.state = new GaltafenState();

        SignInRequest requestData = new SignInRequest();
        requestData.returnUserInfo = true;
        requestData.email = emailField.getText().toString();
        requestData.password = passwordField.getText().toString();
        loginStarted = true;
        loginInFlight = true;
        try {
            Uri requestUri = Endpoints.signInUri();
            ApiRequest apiCallParameters = new ApiRequest(requestUri, ServerResponse.class, requestData);
            // The request runs off the main thread; its outcome is handled by SignInTask, not by
            // this method.
            GaltafenApp.executeAsync(new SignInTask(this, this, 0), new ApiRequest[]{apiCallParameters});
        } catch (Exception e) {}
    }

    /**
     * Same checks as attemptLogin, except that credentials come from the current Facebook access
     * token; without a token it returns before any dialog is shown.
     */
    public void attemptFacebookLogin() {
        if (loginInFlight) {
            return;
        }
        // Network Check
        if (!app.isNetworkAvailable()) {
            Toast.makeText(this, "An active internet connection is required to login", Toast.LENGTH_LONG).show();
            dismissProgress();
            return;
        }

        app.state = new GaltafenState();

        SignInRequest requestData = new SignInRequest();

        if (AccessToken.getCurrentAccessToken() != null) {
            requestData.accessToken = AccessToken.getCurrentAccessToken().getToken();
        } else {
            return;
        }
        requestData.returnUserInfo = true;

        showProgress("Signing In…");
        loginStarted = true;
        loginInFlight = true;
        try {
            Uri requestUri = Endpoints.signInUri();
            ApiRequest apiCallParameters = new ApiRequest(requestUri, ServerResponse.class, requestData);
            GaltafenApp.executeAsync(new FacebookLoginTask(this, this), new ApiRequest[]{apiCallParameters});
        }
        catch (Exception e) {}
    }

    /**
     * In the foreground it may open InboxActivity, clears messagesLoaded, sets result code 10 and
     * finishes. SplashActivity finishes itself when it receives 10. In the background it only sets
     * pendingFinish, and onResume repeats the call.
     */
    public void finishOrDefer() {
        if (GaltafenApp.isActive) {
            if (switchToMain) {
                startActivity(new Intent(getApplicationContext(), InboxActivity.class));
            }
            app.messagesLoaded = false;
            setResult(10);
            finish();
        } else {
            pendingFinish = true;
        }
    }
}
