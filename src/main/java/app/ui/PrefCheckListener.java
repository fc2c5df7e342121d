/*
 * Reacts to a preference switch being toggled. Enabling, or disabling any category other than
 * Conversation and Absence, updates the preference and saves a NotificationPrefChange through the
 * fragment at once; disabling either of those two first shows a confirm dialog whose buttons hand
 * off to DialogClickListener and ConfirmDisableListener.
 */
package app.ui;

import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import org.galtafen.fragments.NotificationPrefsFragment;
import org.galtafen.model.messages.NotificationPrefChange;
import org.galtafen.model.messages.NotificationPrefs;

public final class PrefCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NotificationPrefsAdapter adapter;
    public final NotificationPrefs.NotificationPref pref;

    public PrefCheckListener(NotificationPrefsAdapter adapter, NotificationPrefs.NotificationPref pref) {
        this.adapter = adapter;
        this.pref = pref;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isShown is false unless the switch and all its ancestors are visible and attached to a
        // window, so changes made then are dropped without saving.
        if(buttonView.isShown()) {
            if(isChecked || !(pref.category.name.equals("Conversation") || pref.category.name.equals("Absence"))) {
                pref.enabled = isChecked;
                NotificationPrefsFragment fragment = adapter.fragment;
                NotificationPrefChange notificationPrefChange = new NotificationPrefChange();
                notificationPrefChange.categoryId = pref.category.id;
                notificationPrefChange.enabled = pref.getEnabled();
                notificationPrefChange.schoolId = pref.schoolId;
                fragment.saveChange(notificationPrefChange);
            }
            else {
                // Conversation and Absence messages are about the user's children, so ask before disabling
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.context);
                dialogBuilder.setTitle(String.format("Disable %s category?", pref.category.name));
                // Example: a dependent count of 2 reads "your children", while 0 or 1 reads "your
                // child".
                dialogBuilder.setMessage(String.format("The %s category is for messages specifically about your " + (adapter.app.state.getLoginResponse().userInfo.getDependentCount() > 1 ? "children" : "child") + ". You could miss out on important messages.", pref.category.name));
                // Keep Enabled checks the switch again, which calls this listener with isChecked
                // true and saves an enabled change.
                dialogBuilder.setNegativeButton("Keep Enabled", new DialogClickListener(this, 0, buttonView));
                // Until a button is pressed, pref.enabled keeps its old value.
                dialogBuilder.setPositiveButton("Disable", new ConfirmDisableListener(this));
                dialogBuilder.show();
            }
        }
    }
}
