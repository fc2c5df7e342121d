package app.locale;

import android.view.KeyEvent;

import keys.KeyDispatcher;

public final class KeyEventListener implements KeyDispatcher {
    public final KeyEventHost owner;

    public KeyEventListener(KeyEventHost host) {
        this.owner = host;
    }

    @Override
    public final boolean dispatch(KeyEvent keyEvent) {
        // Returns the host's result unchanged, so the host decides whether the key was consumed.
        return this.owner.superDispatchKey(keyEvent);
    }
}
