/*
 * Handles dialog button clicks without checking which button was pressed: kinds 0 and 1 only
 * dismiss the dialog, and any other kind dismisses it and then logs the user out through the app.
 */
package app.tasks;

import android.content.DialogInterface;

import org.galtafen.app.GaltafenApp;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final GaltafenApp app;

    public DialogClickListener(final GaltafenApp app, final int kind) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                app.logout(null);
                break;
        }
    }
}
