package app.locale;

import androidx.appcompat.app.AppCompatDialog;

/**
 * The dialog an alert's list belongs to (AppCompat's AlertController is not public).
 */
public class DialogController {
    public final AppCompatDialog dialog;

    public DialogController(AppCompatDialog dialog) {
        this.dialog = dialog;
    }
}
