package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.inbox.DrawerFragment;

import org.galtafen.app.R;
import org.galtafen.model.Person;

/**
 * Small helpers the forms share: field errors, the soft keyboard, person colours and HTML text.
 */
public final class FieldErrors {

    private FieldErrors() {
    }

    /**
     * Shows the message as the field's error; null clears it.
     */
    public static void showError(EditText field, String message) {
        field.setError(message);
    }

    /**
     * Hides the soft keyboard from whatever view of the activity has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Tints a person's picture background by the ring state of their current report, by the
     * drawer's rule (DrawerFragment.ringState): 0 no report, 1 ill, 2 fine or better.
     */
    public static void applyPersonColour(Context context, Drawable background, Person person) {
        int colour;
        switch (DrawerFragment.ringState(person)) {
            case 1:
                colour = R.color.profileIll;
                break;
            case 2:
                colour = R.color.profileWell;
                break;
            default:
                colour = R.color.profileNone;
                break;
        }
        background.setColorFilter(context.getResources().getColor(colour), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Html.fromHtml ends paragraphs with blank lines; the trailing ones are cut off.
     */
    public static CharSequence formatHtml(Spanned html) {
        int end = html.length();
        while (end > 0 && Character.isWhitespace(html.charAt(end - 1))) {
            end--;
        }
        return html.subSequence(0, end);
    }
}
