package messaging;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A sync task that waits for the network (Firebase Messaging's own is not public): its client
 * (the messaging side with its context) and whether the network is up.
 */
public abstract class ConnectivitySync implements Runnable {
    public final Client client;

    public ConnectivitySync(Client client) {
        this.client = client;
    }

    public abstract boolean isNetworkAvailable();

    public static class Client {
        public final Context context;
        public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

        public Client(Context context) {
            this.context = context;
        }

        public void enqueueTaskWithDelaySeconds(Runnable task, long delaySeconds) {
            executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
        }
    }
}
