/*
 * Lets a tap anywhere on a preference row flip its setting.
 */
package app.ui;

import android.view.View;

import org.galtafen.model.messages.NotificationPrefs;

public final class PrefClickListener implements View.OnClickListener {
    public final NotificationPrefs.NotificationPref pref;
    public final PrefHolder holder;

    public PrefClickListener(NotificationPrefs.NotificationPref pref, PrefHolder holder) {
        this.pref = pref;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        pref.enabled = !pref.getEnabled();
        // setChecked fires the switch's PrefCheckListener when the state changes, so saving and
        // any confirm dialog happen there.
        this.holder.toggle.setChecked(pref.getEnabled());
    }
}
