/*
 * Runs one deferred inbox task, chosen by the action code, when a handler runs it.
 */
package app.inbox;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import org.galtafen.fragments.InboxFragment;

public final class InboxDelayedAction implements Runnable {
    public final int action;
    public final InboxFragment fragment;

    public InboxDelayedAction(@NonNull InboxFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                SharedPreferences.Editor editor = fragment.galtafen.prefsStore.prefs.edit();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the flag can be read back straight away.
                editor.putBoolean("shownReportToolTip", true);
                editor.apply();
                break;
            case 1:
                InboxFragment.showReportTooltip(fragment);
                break;
            // Code 2 is the refresh cycle. It polls for changes once the inbox holds items, or
            // else loads the inbox from the start. It then reposts the fragment's refresh runnable
            // 15 seconds later, so the cycle repeats until that runnable is removed from the
            // handler.
            case 2:
                if (fragment.inboxItems.size() > 0) {
                    fragment.fetchChanges();
                } else {
                    InboxFragment.loadInbox(fragment, false);
                }

                fragment.handler.postDelayed(fragment.refreshRunnable, 15000L);
                break;
            default:
                InboxFragment.showReportTooltip(fragment);
        }
    }
}
