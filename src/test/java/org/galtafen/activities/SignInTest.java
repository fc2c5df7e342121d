package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.galtafen.app.AppTestCase;
import org.junit.Test;

public class SignInTest extends AppTestCase {
    @Test
    public void signInOpensTheInbox() {
        String email = newEmail();
        newAccount(email);
        signIn(email, PASSWORD);
        assertNotNull(app().state.getLoginResponse());
        assertEquals(1, app().prefsStore.getLoginType());
    }
}
