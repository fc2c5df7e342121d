package app.ui;

import android.view.View;

import org.galtafen.activities.ReportSickActivity;

/**
 * The app's merged focus change listener; kind picks the owner and what a focus change does.
 */
public final class InputFocusListener implements View.OnFocusChangeListener {

    public final Object owner;
    public final int kind;

    public InputFocusListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 1:
                // The suggestion popup shows only while the symptoms input has focus.
                ((ReportSickActivity) owner).updateSuggestions();
                break;
            case 2:
                // The message box of NewMessageFragment: while it has focus, the list shows only
                // the selected recipients.
                if (hasFocus) {
                    app.inbox.NewMessageFragment.setSelectionMode((app.inbox.NewMessageFragment) owner, true);
                }
                break;
            case 3:
                // The reply box of ThreadContentFragment: the composer shows while it has focus.
                app.inbox.ThreadContentFragment.setComposerVisible((app.inbox.ThreadContentFragment) owner, hasFocus);
                break;
            default:
                break;
        }
    }
}
