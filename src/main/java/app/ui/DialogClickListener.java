/*
 * Dialog button handler whose behaviour is chosen by mode: mode 0 dismisses the dialog and checks
 * the CompoundButton held in button again, while any other mode, on the positive button, posts a
 * device upgrade request expecting a DeviceUpgradeResponse through ApiResultTask.
 */
package app.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.CompoundButton;

import app.activity.ApiResultTask;
import app.data.ApiRequest;
import org.galtafen.model.DeviceUpgradeResponse;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object button;

    public DialogClickListener(Object target, int mode, Object button) {
        this.mode = mode;
        this.target = target;
        this.button = button;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.mode) {
            case 0:
                // In mode 0 button must be a CompoundButton; setChecked(true) fires its change
                // listener, so a PrefCheckListener there saves an enabled change.
                dialog.dismiss();
                ((CompoundButton)this.button).setChecked(true);
                break;
            default:
                // Other buttons do nothing here.
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    ApiRequest request = new ApiRequest(Uri.parse("https://portal.example/api/device/upgrade"), DeviceUpgradeResponse.class);
                    new ApiResultTask(this, null, 3).execute(new ApiRequest[]{request});
                }
        }
    }
}
