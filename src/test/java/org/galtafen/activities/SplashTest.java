package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;


import org.galtafen.app.AppTestCase;
import org.galtafen.app.R;
import org.junit.Test;

public class SplashTest extends AppTestCase {

    @Test
    public void theSplashOffersSignInAndSignUpAndRegistersTheDevice() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).get();
        splash.findViewById(R.id.btnSignIn).performClick();
        waitForStart(splash, SignInActivity.class);
        splash.findViewById(R.id.btnSignUp).performClick();
        waitForStart(splash, SignUpActivity.class);

        // the markers are kept after the id, the OS release last
        waitUntil(() -> Build.VERSION.RELEASE.equals(app().prefsStore.devicePrefs.getString("deviceRegOSBuild", null)));
        String id = app().prefsStore.getDeviceRegId();
        assertTrue(server.stored("devices").stream().anyMatch(d -> d.get("deviceRegId").getAsString().equals(id)));
        assertEquals(71, app().prefsStore.prefs.getInt("deviceRegVersion", 0));
    }
}
