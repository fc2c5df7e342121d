package app.locale;

import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;

import java.util.HashSet;

/**
 * A pending change to a fragment's view as ReceiverController reads it (the fragment library's
 * own is not public): the fragment, the state it ends in (numbered as common.Util.stateOf), and
 * the signals still waiting on it; complete() runs once none are left.
 */
public class ViewStateOperation {
    public final int finalState;
    public final Fragment fragment;
    public final HashSet<CancellationSignal> signals = new HashSet<>();
    public final Runnable onComplete;

    public ViewStateOperation(int finalState, Fragment fragment, Runnable onComplete) {
        this.finalState = finalState;
        this.fragment = fragment;
        this.onComplete = onComplete;
    }

    public final void complete() {
        onComplete.run();
    }
}
