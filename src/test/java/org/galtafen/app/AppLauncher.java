/*
 * Runs the app by hand from a main method, outside the test suite. main starts the stub server and
 * points the app at it through the galtafen.server property. It then runs this class's one test
 * through JUnit, so Robolectric gives it an Android environment, prints any failures, stops the
 * server and exits with 0 on success and 1 otherwise. The test launches the splash as the launcher
 * would, lets it work, then prints the activity's title and its visible view tree.
 */
package org.galtafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.galtafen.activities.SplashActivity;
import org.galtafen.stub.StubServer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test (its name doesn't match Surefire's patterns): the start command of the README. It plays the phone's
 * part: starts the stub server, launches SplashActivity as the launcher does and prints the screen's views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    public static void main(String[] args) {
        StubServer server = StubServer.start();
        // Set before the test runs, since the app takes its server from this property.
        System.setProperty("galtafen.server", server.baseUrl());
        System.out.println("stub server at " + server.baseUrl());
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        server.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 20 rounds of running the main looper with a 50 ms sleep give background work about a
        // second (20 × 50 ms) to finish and post its results, such as the splash moving on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println(activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        dump(activity.getWindow().getDecorView(), "");
    }

    static void dump(View v, String indent) {
        // A view that is invisible or gone is skipped together with everything under it.
        if (v.getVisibility() != View.VISIBLE) return;
        // Ids whose top byte is zero are generated view ids with no resource entry, so
        // getResourceEntryName would fail on them; they print without a name.
        String id = v.getId() == View.NO_ID || (v.getId() >>> 24) == 0 ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
