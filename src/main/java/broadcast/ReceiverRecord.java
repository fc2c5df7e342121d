package broadcast;

import android.content.BroadcastReceiver;

/**
 * A registered receiver of LocalDispatcher (LocalBroadcastManager's own record is not public); dead
 * once unregistered.
 */
public class ReceiverRecord {
    public final BroadcastReceiver receiver;
    public boolean dead;

    public ReceiverRecord(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }
}
