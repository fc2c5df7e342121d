package broadcast;

import android.content.Context;

import java.util.ArrayList;

import android.util.Pair;

/**
 * The in-process broadcast queue MessageHandler kind 2 empties (LocalBroadcastManager's own fields
 * are not public): the lock, the pending broadcasts and the context they are delivered with.
 */
public class LocalDispatcher {
    public final Object lock = new Object();
    public final ArrayList<Pair> pending = new ArrayList<>();
    public final Context context;

    public LocalDispatcher(Context context) {
        this.context = context;
    }
}
