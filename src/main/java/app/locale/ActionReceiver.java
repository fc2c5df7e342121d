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

    public final int kind;

    public Object target;

    public ActionReceiver(ConnectivitySync sync) {
        this.kind = 4;
        this.target = sync;
    }

    public final void register() {
        boolean loggable = (Log.isLoggable("FirebaseMessaging", 3) || (Build.VERSION.SDK_INT == 23 && Log.isLoggable("FirebaseMessaging", 3))) ? true : false;
        if (loggable) {
            Log.d("FirebaseMessaging", "Connectivity change received registered");
        }
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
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
                // The previous state is kept so the listener reacts only to a real change, not to
                // every broadcast.
                boolean wasConnected = watcher.connected;
                watcher.connected = ConnectivityWatcher.checkConnected(context);
                if (wasConnected != ((ConnectivityWatcher) this.target).connected) {
                    if (Log.isLoggable("ConnectivityMonitor", 3)) {
                        Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + ((ConnectivityWatcher) this.target).connected);
                    }
                    ConnectivityWatcher changed = (ConnectivityWatcher) this.target;
                    Pair listener = changed.listener;
                    // On reconnect, every tracked request is restarted while holding the
                    // listener's lock. On disconnect, nothing is restarted.
                    if (changed.connected) {
                        synchronized (((com.bumptech.glide.RequestManager) listener.second)) {
                            ((RequestTracker) listener.first).restartRequests();
                        }
                        return;
                    }
                    listener.getClass();
                    return;
                }
                return;
            case 2:
                ((CustomTabActivity) this.target).finish();
                return;
            case 3:
                Intent refreshIntent = new Intent((CustomTabMainActivity) this.target, CustomTabMainActivity.class);
                String ignored = CustomTabMainActivity.REFRESH_ACTION;
                // Carries the incoming URL over in a refresh action aimed back at the same
                // activity class.
                refreshIntent.setAction("CustomTabMainActivity.action_refresh");
                refreshIntent.putExtra("CustomTabMainActivity.extra_url", intent.getStringExtra("CustomTabMainActivity.extra_url"));
                refreshIntent.addFlags(603979776);
                ((CustomTabMainActivity) this.target).startActivity(refreshIntent);
                return;
            case 4:
                ConnectivitySync sync = (ConnectivitySync) this.target;
                // The target is nulled after the first successful sync, so any broadcast that
                // arrives after that does nothing.
                if (sync != null) {
                    Object targetObject = this.target;
                    if (((ConnectivitySync) targetObject).isNetworkAvailable()) {
                        boolean syncLoggable = Log.isLoggable("FirebaseMessaging", 3) || (Build.VERSION.SDK_INT == 23 && Log.isLoggable("FirebaseMessaging", 3));
                        if (syncLoggable) {
                            Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.");
                        }
                        ConnectivitySync pending = (ConnectivitySync) this.target;
                        pending.client.getClass();
                        // This fires only once. When the network is available, it starts the sync
                        // and then unregisters. Unregistering uses the target, so it must happen
                        // before the target is cleared.
                        pending.client.enqueueTaskWithDelaySeconds(pending, 0L);
                        ((ConnectivitySync) this.target).client.context.unregisterReceiver(this);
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

    public ActionReceiver(Object object, int type) {
        this.kind = type;
        this.target = object;
    }
}
