/*
 * Manages one broadcast registration for a window delegate, with the filter and event handling
 * left to subclasses. Separately, it tracks a cancellation signal on a view-state operation.
 * startListening always unregisters first, so at most one registration is live, and the receiver
 * it creates forwards each broadcast to onEvent.
 */
package app.locale;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import common.Util;

import androidx.core.os.CancellationSignal;

/**
 * The receiver field holds a ViewStateOperation in instances built with the first constructor and a
 * BroadcastReceiver in those built with the second. Each instance should use only the methods that
 * cast to its own kind.
 */
public abstract class ReceiverController {

    public final Object owner;

    public Object receiver;

    public ReceiverController(ViewStateOperation operation, CancellationSignal signal) {
        this.receiver = operation;
        this.owner = signal;
    }

    public ReceiverController(WindowDelegate delegate) {
        this.owner = delegate;
    }

    public final void startListening() {
        stopListening();
        IntentFilter intentFilter = createFilter();
        // A null filter, or one with no actions, leaves the controller unregistered after the
        // stopListening call above.
        if (intentFilter != null && intentFilter.countActions() != 0) {
            if (receiver == null) {
                receiver = new ActionReceiver(this, 0);
            }
            ((WindowDelegate) owner).context.registerReceiver((BroadcastReceiver) receiver, intentFilter);
        }
    }

    public final void stopListening() {
        Object current = receiver;
        if (current != null) {
            try {
                ((WindowDelegate) owner).context.unregisterReceiver((BroadcastReceiver) current);
            } catch (IllegalArgumentException unused) {
            }
            receiver = null;
        }
    }

    /**
     * Equal states count as unchanged, and so do two different states when neither is 2. Example:
     * 0 against 1 gives true, while 1 against 2 gives false.
     */
    public final boolean isVisibilityUnchanged() {
        int state = Util.stateOf(((ViewStateOperation) receiver).fragment.getView());
        int finalState = ((ViewStateOperation) receiver).finalState;
        if (state == finalState) {
            return true;
        }
        if (state == 2 || finalState == 2) {
            return false;
        }
        return true;
    }

    public abstract IntentFilter createFilter();

    public abstract int getMode();

    public abstract void onEvent();

    public final void removeListener() {
        ViewStateOperation operation = (ViewStateOperation) receiver;
        CancellationSignal signal = (CancellationSignal) this.owner;
        // The operation completes only when this removal empties its signal set. Removing an
        // absent signal, or one that leaves others, does nothing more.
        if (operation.signals.remove(signal) && operation.signals.isEmpty()) {
            operation.complete();
        }
    }
}
