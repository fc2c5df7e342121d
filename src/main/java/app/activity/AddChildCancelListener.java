/*
 * When its dialog is cancelled, clears addAnotherShowing, sets childrenChanged and finishes the
 * add-child activity, the same end state as action 1 of AddChildDialogListener.
 */
package app.activity;

import android.content.DialogInterface;

import org.galtafen.activities.AddChildActivity;

public final class AddChildCancelListener implements DialogInterface.OnCancelListener {
    public final AddChildActivity activity;

    public AddChildCancelListener(AddChildActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        activity.addAnotherShowing = false;
        activity.app.childrenChanged = true;
        activity.finish();
    }
}
