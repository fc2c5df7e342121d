package app.locale;

import android.content.Context;
import android.view.KeyEvent;

/**
 * The window side that DispatchFrameLayout and ReceiverController talk to (AppCompat's delegate
 * is not public): its context, its key handling and its panels.
 */
public abstract class WindowDelegate {
    public final Context context;

    public WindowDelegate(Context context) {
        this.context = context;
    }

    /**
     * True when the key was used.
     */
    public abstract boolean dispatchKey(KeyEvent keyEvent);

    public abstract Object panelAt(int featureId);

    public abstract void closePanel(Object panel, boolean doCallback);
}
