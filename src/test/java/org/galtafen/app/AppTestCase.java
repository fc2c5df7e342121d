package org.galtafen.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.galtafen.stub.StubServer;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the job tests: one stub server for the whole run, which the app reaches through the
 * galtafen.server setting; each test gets a new GaltafenApp (and new files and preferences).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static StubServer server;
    private static int accounts;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("galtafen.server", server.baseUrl());
        }
    }

    protected static GaltafenApp app() {
        return (GaltafenApp) RuntimeEnvironment.getApplication();
    }

    /** A new email address, so that tests sharing the server don't meet. */
    protected static String newEmail() {
        return "parent" + (++accounts) + "." + System.nanoTime() + "@mail.example";
    }

    /** Runs the main looper and lets the app's background tasks work until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets queued work run for a while, for checks that something does not happen. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A new account on the server (as if made on another device); returns its id. */
    protected static String newAccount(String email) {
        return server.createAccount("Rory Williams", email, PASSWORD);
    }

    protected static final String PASSWORD = "secret12";

    /** Signs in through SignInActivity as a user does and waits for the inbox to be started. */
    protected static void signIn(String email, String password) {
        org.galtafen.activities.SignInActivity screen = launch(org.galtafen.activities.SignInActivity.class).get();
        ((android.widget.EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((android.widget.EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.btnSignIn).performClick();
        waitForStart(screen, org.galtafen.activities.InboxActivity.class);
    }

    protected static <A extends Activity> ActivityController<A> launch(Class<A> screen, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent);
        controller.setup();
        return controller;
    }

    protected static <A extends Activity> ActivityController<A> launch(Class<A> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The next screen the activity started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the activity to start the given screen and returns that intent. */
    protected static Intent waitForStart(Activity activity, Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = nextStarted(activity)) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /** The text of the dialog showing last (title and message), or "" when none shows. */
    protected static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return "";
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text);
        }
    }
}
