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

    /**
     * What a process keeps for its one app outlives a test here, so it is dropped for each test's new app: Glide
     * (set up again with this app's HTTP client, cookies and cache folder; the last test's screens keep the old one,
     * which is not shut down under them), FileProvider's roots (under this app's folders) and the app's own flags
     * shared by all its objects (a sign-in under way or failed, the no-connection warning given, a screen showing, the
     * picture cache key read).
     */
    @org.junit.Before
    public void forgetTheLastAppsProcess() throws Exception {
        java.lang.reflect.Field glide = com.bumptech.glide.Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        com.bumptech.glide.Glide.get(app());
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        app.data.ApiTask.signingIn = false;
        app.data.ApiTask.signInFailed = false;
        app.data.ApiTask.noInternetWarned = false;
        GaltafenApp.isActive = false;
        app.data.ImageLoader.roundedCacheReady = false;
        app.data.ImageLoader.previousCacheKey = null;
    }

    /** The Facebook SDK keeps its login for the process: a test's Facebook sign-in is not the next test's. */
    @org.junit.After
    public void forgetTheFacebookLogin() {
        if (com.facebook.FacebookSdk.isInitialized()) com.facebook.login.LoginManager.getInstance().logOut();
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

    /** Runs what is queued on the main looper now (a dialog button's click is delivered that way). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock (delayed posts, polls, animations). */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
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

    /** The user on another device: signs in to the stub server with its own session and sends one request; returns the answer. */
    protected static String otherDevice(String email, String method, String path, String json) {
        try {
            java.net.http.HttpClient client = java.net.http.HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();
            String signIn = "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}";
            String answer = null;
            for (String[] call : new String[][]{{"POST", "api/session/signin", signIn}, {method, path, json}}) {
                answer = client.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(server.baseUrl() + "/" + call[1]))
                        .method(call[0], call[2] == null ? java.net.http.HttpRequest.BodyPublishers.noBody() : java.net.http.HttpRequest.BodyPublishers.ofString(call[2]))
                        .header("Content-Type", "application/json").build(), java.net.http.HttpResponse.BodyHandlers.ofString()).body();
            }
            return answer;
        } catch (java.io.IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Facebook's part (its sign-in server can't be had): answers the Facebook login the app started from the
     * screen (the SDK's FacebookActivity) with a granted token; the SDK then sets the current AccessToken and hands
     * the LoginResult to the callback the app registered. A test that leaves a token set clears it with logOut().
     */
    protected static void facebookAnswers(Activity screen, String token) {
        Intent login = waitForStart(screen, com.facebook.FacebookActivity.class);
        com.facebook.login.LoginClient.Request request = login.getBundleExtra(com.facebook.login.LoginFragment.REQUEST_KEY)
                .getParcelable(com.facebook.login.LoginFragment.EXTRA_REQUEST);
        com.facebook.AccessToken granted = new com.facebook.AccessToken(token, request.getApplicationId(), "fb-" + token,
                request.getPermissions(), null, null, com.facebook.AccessTokenSource.WEB_VIEW, null, null, null);
        Intent answer = new Intent().putExtra(com.facebook.login.LoginFragment.RESULT_KEY,
                com.facebook.login.LoginClient.Result.Companion.createTokenResult(request, granted));
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, answer);
    }

    /** Signs in through SignInActivity as a user does and waits for the inbox to be started; returns the sign-in screen. */
    protected static ActivityController<org.galtafen.activities.SignInActivity> signIn(String email, String password) {
        ActivityController<org.galtafen.activities.SignInActivity> controller = launch(org.galtafen.activities.SignInActivity.class);
        org.galtafen.activities.SignInActivity screen = controller.get();
        ((android.widget.EditText) screen.findViewById(R.id.etEmail)).setText(email);
        ((android.widget.EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.btnSignIn).performClick();
        waitForStart(screen, org.galtafen.activities.InboxActivity.class);
        return controller;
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
        return dialog == null || !dialog.isShowing() ? "" : shownText(dialog.getWindow().getDecorView());
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog showing last. */
    protected static void pressDialogButton(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The text of the TextView with this id in the view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The texts the view shows (its visible TextViews), one a line. */
    protected static String shownText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    /** The state file as the app saved it last, or null while there is none or it is still being written. */
    protected static GaltafenState savedState() {
        try (java.io.Reader in = new java.io.InputStreamReader(new java.util.zip.GZIPInputStream(app().openFileInput("org.galtafen.app.AppState.json")))) {
            return GaltafenApp.gson.fromJson(in, GaltafenState.class);
        } catch (Exception e) {
            return null;
        }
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
