package androidx.fragment.app;

import androidx.core.os.CancellationSignal;

import java.util.HashSet;

/**
 * A pending change to a fragment's view as ReceiverController reads it (the fragment library's
 * own is not public): the fragment (c), the state it ends in (a, numbered as common.Util.stateOf),
 * and the signals still waiting on it (e); b() runs once none are left.
 */
public class e1_2 {
    public final int a;
    public final Fragment c;
    public final HashSet<CancellationSignal> e = new HashSet<>();
    public final Runnable onComplete;

    public e1_2(int finalState, Fragment fragment, Runnable onComplete) {
        this.a = finalState;
        this.c = fragment;
        this.onComplete = onComplete;
    }

    public final void b() {
        onComplete.run();
    }
}
