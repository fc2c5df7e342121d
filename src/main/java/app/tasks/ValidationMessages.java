/*
 * Checks form input and maps error keys to display text. Each validate method returns a
 * "field:reason" key for the first rule that fails, or null when the input passes, and messageFor
 * turns that key into text through a map filled once in the static initializer. The map also holds
 * keys for fields that no method here produces, such as school and dateOfBirth.
 */
package app.tasks;

import android.util.Patterns;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ValidationMessages {

    /**
     * Keyed "field:reason" (or a bare key such as "noConsent"); unknown keys make messageFor
     * return null.
     */
    public static final HashMap<String, String> messages = new HashMap<>();

    static {
        messages.put("emailAddress:alreadyRegistered", "Already registered!");
        messages.put("emailAddress:sendFailed", "Unable to send to this address!");
        messages.put("emailAddress:sendTimedOut", "Unable to send to this address!");
        messages.put("emailAddress:missing", "Email required");
        messages.put("emailAddress:tooLong", "Too long");
        messages.put("emailAddress:invalid", "Must be a valid email address");

        messages.put("password:missing", "Password required");
        messages.put("password:tooShort", "Too short");
        messages.put("password:tooLong", "Too long");
        messages.put("password2:notTheSame", "Not the same!");


        messages.put("fullName:missing", "A name is required!");
        messages.put("fullName:tooLong", "Name too long!");
        messages.put("fullName:invalidChars", "Mustn\u2019t contain symbols like <, >, % or $");
        messages.put("fullName:notFullName", "Must be full name!");

        messages.put("school:missing", "School name required");
        messages.put("school:tooLong", "Too long");
        messages.put("school:invalidChars", "Mustn\u2019t contain symbols like <, >, % or $");

        messages.put("schoolTown:missing", "School town required");
        messages.put("schoolTown:tooLong", "Too long");
        messages.put("schoolTown:invalidChars", "Mustn\u2019t contain symbols like <, >, % or $");

        messages.put("dateOfBirth:FutureDate", "Date cannot be in the future!");
        messages.put("dateOfBirth:tooOld", "Too Old");
        messages.put("dateOfBirth:tooYoung", "Too Young");
        messages.put("noConsent", "Consent is required");
        messages.put("text:missing", "Mustn\u2019t be blank!");
        messages.put("text:tooLong", "Too long!");
        messages.put("subject:missing", "Mustn\u2019t be blank!");
        messages.put("subject:tooLong", "Too long (40 chars max)!");
    }

    public static String messageFor(final String key) {
        if (key == null) {
            return null;
        }

        return messages.get(key);
    }

    public static String validateEmail(final String emailAddress) {
       if (emailAddress == null || emailAddress.length() == 0) {
            return "emailAddress:missing";
        }

        if (emailAddress.length() > 255) {
            return "emailAddress:tooLong";
        }

        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        final Matcher matcher = emailPattern.matcher(emailAddress.trim());

        if (!matcher.matches()) {
            return "emailAddress:invalid";
        }

        return null;
    }

    public static String validatePassword(final String password) {
        if (password == null || password.length() == 0) {
            return "password:missing";
        }

        // Too long is checked before too short: length 5 gives tooShort, 25 gives tooLong, and 6
        // to 24 pass.
        if (password.length() > 24) {
            return "password:tooLong";
        }

        if (password.length() < 6) {
            return "password:tooShort";
        }

        return null;
    }

    public static String validateFullName(final String fullName) {
        if (fullName == null || fullName.length() == 0) {
            return "fullName:missing";
        }

        if (fullName.length() > 128) {
            return "fullName:tooLong";
        }

        // find() rejects a single listed symbol anywhere in the name. "Ann O'Neil" passes because
        // the apostrophe is not in the class, while "Ann & Bob" fails.
        final Pattern namePattern = Pattern.compile("[<>%$\\\"\\[\\]{}\\\\/?!@£&*()+=\\\\^;:~]", Pattern.CASE_INSENSITIVE);

        final Matcher matcher = namePattern.matcher(fullName);

        if (matcher.find()) {
            return "fullName:invalidChars";
        }

        // Checked after the symbol test, on trimmed text, so "Ann " becomes "Ann" and fails as
        // notFullName, while "Ann Lee" passes.
        if (fullName.trim().indexOf(' ') == -1) {
            return "fullName:notFullName";
        }

        return null;
    }

}
