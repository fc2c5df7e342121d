/*
 * Handles the Disable button of the confirm dialog raised by PrefCheckListener: it dismisses the
 * dialog, marks the owner's preference disabled and sends that change to the preferences fragment
 * through saveChange.
 */
package app.ui;

import android.content.DialogInterface;

import org.galtafen.fragments.NotificationPrefsFragment;
import org.galtafen.model.messages.NotificationPrefChange;
import org.galtafen.model.messages.NotificationPrefs;

public final class ConfirmDisableListener implements DialogInterface.OnClickListener {
    public final PrefCheckListener owner;

    public ConfirmDisableListener(PrefCheckListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        NotificationPrefs.NotificationPref pref = owner.pref;
        // The switch was already unchecked to reach the dialog; setting the shared model makes the
        // row show off when it is bound again.
        pref.enabled = false;
        NotificationPrefsFragment fragment = owner.adapter.fragment;
        NotificationPrefChange change = new NotificationPrefChange();
        change.categoryId = pref.category.id;
        change.enabled = pref.getEnabled();
        change.schoolId = pref.schoolId;
        fragment.saveChange(change);
    }
}
