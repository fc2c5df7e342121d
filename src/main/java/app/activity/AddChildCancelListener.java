package app.activity;

import android.content.DialogInterface;

import org.galtafen.activities.AddChildActivity;

public final class AddChildCancelListener implements DialogInterface.OnCancelListener {
    public final AddChildActivity activity;

    public AddChildCancelListener(AddChildActivity addChildActivity) {
        this.activity = addChildActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AddChildActivity addChildActivity = this.activity;
        addChildActivity.addAnotherShowing = false;
        addChildActivity.app.childrenChanged = true;
        addChildActivity.finish();
    }
}
