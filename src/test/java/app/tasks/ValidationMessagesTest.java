/*
 * Checks each field validator in ValidationMessages at its length limits and character rules, and
 * checks how error codes map to the texts shown. A validator returns a "field:reason" code when it
 * rejects input and null when it accepts it.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.galtafen.app.AppTestCase;
import org.junit.Test;

public class ValidationMessagesTest extends AppTestCase {
    /** The field checks of the sign-in and sign-up screens, at their limits, and the texts they show. */
    @Test
    public void fieldChecks() {
        assertEquals("emailAddress:missing", ValidationMessages.validateEmail(""));
        assertEquals("emailAddress:invalid", ValidationMessages.validateEmail("ann@"));
        // 244 "a"s plus the 13 characters of "@mail.example" make 257, which is rejected as too
        // long.
        assertEquals("emailAddress:tooLong", ValidationMessages.validateEmail("a".repeat(244) + "@mail.example"));
        // An address padded with spaces is still accepted.
        assertNull(ValidationMessages.validateEmail(" ann@mail.example "));

        assertEquals("password:missing", ValidationMessages.validatePassword(""));
        // 5 characters fails and 6 passes; at the other end 24 passes and 25 fails.
        assertEquals("password:tooShort", ValidationMessages.validatePassword("12345"));
        assertNull(ValidationMessages.validatePassword("123456"));
        assertNull(ValidationMessages.validatePassword("x".repeat(24)));
        assertEquals("password:tooLong", ValidationMessages.validatePassword("x".repeat(25)));

        assertEquals("fullName:missing", ValidationMessages.validateFullName(""));
        // "Ann " plus 125 x's is 129 characters and fails, while the 128 characters on the next
        // line pass.
        assertEquals("fullName:tooLong", ValidationMessages.validateFullName("Ann " + "x".repeat(125)));
        assertNull(ValidationMessages.validateFullName("Ann " + "x".repeat(124)));
        assertEquals("fullName:invalidChars", ValidationMessages.validateFullName("Ann <Lee>"));
        assertEquals("fullName:invalidChars", ValidationMessages.validateFullName("Ann Lee!"));
        assertEquals("fullName:invalidChars", ValidationMessages.validateFullName("Ann [Lee]"));
        assertEquals("fullName:invalidChars", ValidationMessages.validateFullName("Ann \\ Lee"));
        // A single word is not a full name, even when padded with spaces.
        assertEquals("fullName:notFullName", ValidationMessages.validateFullName(" Ann "));
        // The hyphen and apostrophe are allowed, unlike the <, !, [ and backslash rejected above.
        assertNull(ValidationMessages.validateFullName("Ann-Marie O'Lee"));

        assertEquals("Must be full name!", ValidationMessages.messageFor("fullName:notFullName"));
        assertEquals("Already registered!", ValidationMessages.messageFor("emailAddress:alreadyRegistered"));
        assertNull(ValidationMessages.messageFor(null));
        // Null and unknown codes give null, not a fallback text.
        assertNull(ValidationMessages.messageFor("emailAddress:unknownCode"));
    }
}
