/*
 * Adapts a key-event host to KeyEventDispatcher.Component, so the dispatcher's fallback call
 * reaches the host's own super dispatch.
 */
package app.locale;

import android.view.KeyEvent;

import androidx.core.view.KeyEventDispatcher;

public final class KeyEventListener implements KeyEventDispatcher.Component {
    public final KeyEventHost owner;

    public KeyEventListener(KeyEventHost host) {
        this.owner = host;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return this.owner.superDispatchKey(keyEvent);
    }
}
