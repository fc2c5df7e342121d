/*
 * Launch screen that decides where the user goes next. Intent extras can queue an inbox item and
 * show a message. An existing login response skips straight to InboxActivity. Saved login types 1
 * and 2 open SignInActivity for a result, while any other type starts RegisterDeviceTask in the
 * background. When SignInActivity returns result code 10, this screen finishes too.
 */
package org.galtafen.activities;

import loaders.RegisterDeviceTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;

import app.activity.SplashClickListener;

public class SplashActivity extends Activity {
    public GaltafenApp app;

    public static final int DEFAULT_RESULT = 0;
    public Button signInButton = null;
    public Button signUpButton = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown on this screen.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Code 10 is what SignInActivity.finishOrDefer sets after signing in, so this screen
        // closes behind it; any other result leaves it open.
        if (resultCode == 10) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before content is set, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        app = (GaltafenApp)getApplication();

        app.loggingOut = false;

        // Open a specific inbox item if one was passed
        if (getIntent() != null && getIntent().getExtras() != null) {
            String inboxItemId = getIntent().getExtras().getString("inboxItemId");
            if (inboxItemId != null && !inboxItemId.isEmpty()) {
                // The id is recorded both in inboxChanges and as pendingMessageId for other parts
                // of the app to pick up.
                app.inboxChanges.add(inboxItemId);
                app.pendingMessageId = inboxItemId;
            }

            // Show a passed message, given as "title;message" or just "message"
            String message = getIntent().getExtras().getString("msgToShow");
            if (message != null && message.length() > 0) {
                String title = null;
                if (message.contains(";")) {
                    // The limit -1 keeps trailing empty parts, and only the first two parts are
                    // used. For example, "Update;Saved;extra" gives title Update and message
                    // Saved, and extra is dropped. A message with no separator keeps a null title.
                    title = message.split(";", -1)[0];
                    message = message.split(";", -1)[1];
                }
                app.showErrorDialog(this, title, message);
            }
        }

        // Don't show the splash screen if we're already logged in
        if (app.state.getLoginResponse() != null) {
            startActivity(new Intent(getApplicationContext(), InboxActivity.class));
            finish();
            return;
        }

        // Saved authentication modes 1 and 2 go straight to the sign in screen
        int authentication = app.prefsStore.getLoginType();
        if ((authentication == 1) || (authentication == 2)) {
            startActivityForResult(new Intent(getApplicationContext(), SignInActivity.class), 0);
        } else {
            // Any other saved login type stays on this screen and registers the device in the
            // background.
            GaltafenApp.executeAsync(
                    new RegisterDeviceTask(this, 1),
                    new Void[0]);
        }

        // The buttons are wired even when SignInActivity has been opened, so they work if the user
        // comes back here.
        signInButton = (Button)findViewById(R.id.btnSignIn);
        signUpButton = (Button)findViewById(R.id.btnSignUp);

        signInButton.setOnClickListener(new SplashClickListener(this, 0));
        signUpButton.setOnClickListener(new SplashClickListener(this, 1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        GaltafenApp.isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        GaltafenApp.isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
