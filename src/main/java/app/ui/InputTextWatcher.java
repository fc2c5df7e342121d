package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import org.galtafen.activities.SchoolSearchActivity;

/**
 * The app's merged text watcher; kind picks the owner and what a text change does.
 */
public final class InputTextWatcher implements TextWatcher {

    public final Object owner;
    public final int kind;

    public InputTextWatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 2: {
                // Every edit searches again with the whole text.
                SchoolSearchActivity activity = (SchoolSearchActivity) owner;
                activity.query = s.toString();
                SchoolSearchActivity.search(activity, activity.query);
                break;
            }
            case 3:
                // The reply box of ThreadContentFragment: the send icon is dimmed while it is empty.
                ((app.inbox.ThreadContentFragment) owner).updateSendButton();
                break;
            default:
                break;
        }
    }
}
