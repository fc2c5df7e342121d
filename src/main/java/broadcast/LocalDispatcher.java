package broadcast;

import android.content.Context;

import java.util.ArrayList;

import com.google.android.gms.internal.measurement.j3_2;

/**
 * The in-process broadcast queue MessageHandler kind 2 empties (LocalBroadcastManager's own fields
 * are not public): the lock, the pending broadcasts and the context they are delivered with.
 */
public class LocalDispatcher {
    public final Object lock = new Object();
    public final ArrayList<j3_2> pending = new ArrayList<>();
    public final Context context;

    public LocalDispatcher(Context context) {
        this.context = context;
    }
}
