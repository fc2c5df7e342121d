/*
 * Handler whose kind picks one of five message routines. Kind 0 delivers dialog button clicks and
 * dismissals, kind 1 passes its target to Util.reject for known codes, kind 2 drains a local
 * broadcast dispatcher's pending queue, kind 3 binds a preference screen to its fragment's list,
 * and any other kind handles a reply from a bound service client. The dialog constructor holds the
 * dialog weakly; the other constructors take any target, which must match the cast used for its
 * kind.
 */
package app.locale;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.PreferenceScreen;

import broadcast.LocalDispatcher;
import broadcast.ReceiverRecord;

import android.util.Pair;

import common.Util;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import platform.ServiceClient;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;

public final class MessageHandler extends Handler {

    public final int kind;

    public final Object target;

    public MessageHandler(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    public MessageHandler(Object target, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    public MessageHandler(DialogInterface dialog) {
        super();
        this.kind = 0;
        // A weak reference, so queued button messages do not keep the dialog reachable; a click
        // delivered after it is collected receives null.
        this.target = new WeakReference<>(dialog);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.kind) {
            case 0: {
                int what = message.what;
                // Button codes are the negative DialogInterface constants (-3, -2, -1). For these,
                // obj carries the listener and the dialog comes from the weak reference.
                if (what != DialogInterface.BUTTON_NEUTRAL && what != DialogInterface.BUTTON_NEGATIVE && what != DialogInterface.BUTTON_POSITIVE) {
                    // Code 1 carries the dialog itself in obj and dismisses it; any other code is
                    // ignored.
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                        return;
                    }
                    return;
                }
                ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                return;
            }
            case 1: {
                int what = message.what;
                if (what != 1) {
                    if (what == 2) {
                        Util.reject(this.target);
                        throw null;
                    } else if (what == 3) {
                        Util.reject(this.target);
                        throw null;
                    } else {
                        // Codes other than 1, 2 or 3 fail with an exception naming the message.
                        throw new RuntimeException("Unknown message " + message);
                    }
                } else {
                    Util.reject(this.target);
                    throw null;
                }
            }
            case 2:
                if (message.what == 1) {
                    LocalDispatcher dispatcher = (LocalDispatcher) this.target;
                    // deliver queued broadcasts until the queue is empty
                    while (true) {
                        int size;
                        Pair[] batch;
                        // The queue is copied and cleared under the lock, then delivered outside
                        // it, so receivers can queue new broadcasts without blocking. Those are
                        // picked up on the next pass of the loop.
                        synchronized (dispatcher.lock) {
                            size = dispatcher.pending.size();
                            if (size <= 0) {
                                return;
                            }
                            batch = new Pair[size];
                            dispatcher.pending.toArray(batch);
                            dispatcher.pending.clear();
                        }
                        for (int index = 0; index < size; index++) {
                            // Each pending pair holds the intent first and its list of receiver
                            // records second.
                            Pair queued = batch[index];
                            int count = ((ArrayList) queued.second).size();
                            for (int k = 0; k < count; k++) {
                                ReceiverRecord record = (ReceiverRecord) ((ArrayList) queued.second).get(k);
                                // Records marked dead are skipped, even though they are still in
                                // the batch.
                                if (!record.dead) {
                                    record.receiver.onReceive(dispatcher.context, (Intent) queued.first);
                                }
                            }
                        }
                    }
                }
                // Messages other than code 1 fall through to the base Handler.
                super.handleMessage(message);
                return;
            case 3:
                if (message.what == 1) {
                    PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) this.target;
                    PreferenceScreen preferenceScreen = fragment.getPreferenceScreen();
                    if (preferenceScreen != null) {
                        // Code 1 attaches an adapter over the current screen and then notifies the
                        // screen. With no screen set, nothing happens.
                        fragment.getListView().setAdapter(new PreferenceGroupAdapter(preferenceScreen));
                        preferenceScreen.onAttached();
                        return;
                    }
                    return;
                }
                return;
            default:
                // The crash shield skips this handler once it is flagged as crashing, and any
                // throwable below is passed to it rather than propagating.
                if (CrashShieldHandler.isObjectCrashing(this)) {
                    return;
                }
                try {
                    ServiceClient client = (ServiceClient) this.target;
                    client.getClass();
                    // Only the client's expected reply code is handled. If the data carries an
                    // error type, the result is reported as null.
                    if (message.what == client.replyMessage) {
                        Bundle data = message.getData();
                        String errorType = data.getString("com.facebook.platform.status.ERROR_TYPE");
                        if (errorType != null) {
                            client.onResult(null);
                        } else {
                            client.onResult(data);
                        }
                        // unbindService throws IllegalArgumentException when the connection is not
                        // bound; it is ignored so the delivered result stands.
                        try {
                            client.context.unbindService(client);
                        } catch (IllegalArgumentException unused) {
                        }
                    }
                    return;
                } catch (Throwable e) {
                    CrashShieldHandler.handleThrowable(e, this);
                    return;
                }
        }
    }
}
