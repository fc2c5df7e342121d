package platform;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;

/**
 * A bound-service client that waits for one reply (the Facebook SDK's own fields are not
 * public): its context, the reply code it waits for, and what it does with the reply.
 */
public abstract class ServiceClient implements ServiceConnection {
    public final Context context;
    public final int replyMessage;

    public ServiceClient(Context context, int replyMessage) {
        this.context = context;
        this.replyMessage = replyMessage;
    }

    /**
     * The reply's data, or null when the reply was an error.
     */
    public abstract void onResult(Bundle result);
}
