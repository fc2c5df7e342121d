package app.locale;

import android.view.KeyEvent;

/**
 * A dialog whose own key handling KeyEventListener forwards to (AppCompatDialog's is not public).
 */
public interface KeyEventHost {
    boolean superDispatchKey(KeyEvent keyEvent);
}
