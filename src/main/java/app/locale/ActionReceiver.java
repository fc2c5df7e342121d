/*
 * Routes one broadcast receiver to one of several targets, chosen by the kind fixed when it is
 * built. The targets are a ReceiverController callback, a connectivity watcher that restarts
 * tracked requests on reconnect, two custom-tab activities that finish or relaunch themselves, a
 * one-shot connectivity sync, or an activity to finish. The ConnectivitySync constructor sets kind
 * 4, and register() subscribes to connectivity-change broadcasts through the sync client's
 * context. Once the network is available, the kind-4 branch schedules the sync, unregisters and
 * clears target, so register must run first and one registration triggers the sync at most once.
 */
package app.locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import app.activity.GaltafenActivityBase;

import com.facebook.CustomTabActivity;
import com.facebook.CustomTabMainActivity;
import android.util.Pair;

import connectivity.ConnectivityWatcher;
import com.bumptech.glide.manager.RequestTracker;

import messaging.ConnectivitySync;

/**
 * One receiver class serves several targets, chosen by kind. The target's type must match the
 * kind, because each branch casts it. Any kind above 4 finishes a GaltafenActivityBase.
 */
public final class ActionReceiver extends BroadcastReceiver {

    /**
     * Selects the branch in onReceive; it is final, so a receiver never changes role after
     * construction.
     */
    public final int kind;

    /**
     * Not final because the kind-4 branch sets it to null after scheduling the sync, which turns
     * later broadcasts into no-ops.
     */
    public Object target;

    public ActionReceiver(ConnectivitySync sync) {
        this.kind = 4;
        this.target = sync;
    }

    public final void register() {
        boolean loggable = Log.isLoggable("FirebaseMessaging", Log.DEBUG) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && Log.isLoggable("FirebaseMessaging", Log.DEBUG));
        if (loggable) {
            Log.d("FirebaseMessaging", "Connectivity change received registered");
        }
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // This cast only holds for kind 4; calling register on a receiver of another kind throws
        // ClassCastException.
        ConnectivitySync sync = (ConnectivitySync) this.target;
        sync.client.context.registerReceiver(this, intentFilter);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                ((ReceiverController) target).onEvent();
                return;
            case 1:
                ConnectivityWatcher watcher = (ConnectivityWatcher) this.target;
                boolean wasConnected = watcher.connected;
                // The new state is stored before the comparison, so only a transition (for example
                // false to true) reaches the listener. Repeated broadcasts with an unchanged state
                // do nothing.
                watcher.connected = ConnectivityWatcher.checkConnected(context);
                if (wasConnected != watcher.connected) {
                    if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
                        Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + watcher.connected);
                    }
                    Pair listener = watcher.listener;
                    if (watcher.connected) {
                        // On reconnect, the tracker in the pair's first slot restarts its requests
                        // while holding the lock of the RequestManager in the second slot.
                        synchronized (((com.bumptech.glide.RequestManager) listener.second)) {
                            ((RequestTracker) listener.first).restartRequests();
                        }
                        return;
                    }
                    // A lost connection calls nothing on the listener beyond this check, which
                    // throws if the pair is null.
                    listener.getClass();
                    return;
                }
                return;
            case 2:
                ((CustomTabActivity) this.target).finish();
                return;
            case 3:
                // Relaunches the same activity with the refresh action and the URL copied from the
                // broadcast. CLEAR_TOP with SINGLE_TOP brings the existing instance forward to
                // receive the intent, rather than stacking a new copy.
                Intent refreshIntent = new Intent((CustomTabMainActivity) this.target, CustomTabMainActivity.class);
                refreshIntent.setAction("CustomTabMainActivity.action_refresh");
                refreshIntent.putExtra("CustomTabMainActivity.extra_url", intent.getStringExtra("CustomTabMainActivity.extra_url"));
                refreshIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ((CustomTabMainActivity) this.target).startActivity(refreshIntent);
                return;
            case 4:
                ConnectivitySync sync = (ConnectivitySync) this.target;
                // Null once the sync has been scheduled, so a broadcast delivered after that is
                // ignored.
                if (sync != null) {
                    if (sync.isNetworkAvailable()) {
                        boolean syncLoggable = Log.isLoggable("FirebaseMessaging", Log.DEBUG) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && Log.isLoggable("FirebaseMessaging", Log.DEBUG));
                        if (syncLoggable) {
                            Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.");
                        }
                        sync.client.getClass();
                        // Schedules the sync with zero delay, then unregisters and drops the
                        // target so this receiver fires it only once. Without network it stays
                        // registered and waits for the next change.
                        sync.client.enqueueTaskWithDelaySeconds(sync, 0L);
                        sync.client.context.unregisterReceiver(this);
                        this.target = null;
                        return;
                    }
                    return;
                }
                return;
            default:
                ((GaltafenActivityBase) this.target).finish();
                return;
        }
    }

    /**
     * The caller must pass a target whose type matches the cast used by the branch for kind.
     */
    public ActionReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
