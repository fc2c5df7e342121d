/*
 * Finishes an API load for either the inbox list or a single thread, chosen by mode. Mode 0 treats
 * the owner as an InboxFragment and the result as InboxItems. Any other mode treats them as a
 * ThreadContentFragment and MessagesInThread. Each branch first lets ApiTask handle the result.
 * When the result has the expected type, it stores the server timestamp as the next poll point and
 * merges the items or messages into the owner. Last, it clears the owner's loading flag so that
 * paging can start another load. The inbox branch also sets the launcher badge to the unread
 * count.
 */
package app.inbox;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.activity.GaltafenActivityBase;
import me.leolin.shortcutbadger.ShortcutBadger;
import app.data.ApiTask;

import org.galtafen.fragments.InboxFragment;
import org.galtafen.model.messages.InboxItem;
import org.galtafen.model.messages.InboxItems;
import org.galtafen.model.messages.Message;
import org.galtafen.model.messages.MessagesInThread;

public final class InboxLoadTask extends ApiTask {

    public final int mode;
    public final GaltafenFragment owner;
    /**
     * True for a paging request; ThreadContentFragment passes its paginate flag here. It is passed
     * on as the merge mode of mergeInboxItems or updateMessages.
     */
    public final boolean refresh;

    public InboxLoadTask(GaltafenFragment owner, GaltafenActivityBase context, boolean refresh, int mode) {
        super(context);
        this.mode = mode;
        this.owner = owner;
        this.refresh = refresh;
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0:
                super.onPostExecute(result);

                if (result instanceof InboxItems) {
                    // A zero timestamp falls back to the device clock, so the next poll asks for
                    // changes after the present moment.
                    InboxItems inboxItems = (InboxItems) result;
                    ((InboxFragment) owner).lastPollTime = inboxItems.timestamp != 0 ?
                            inboxItems.timestamp : System.currentTimeMillis();

                    List<InboxItem> items = inboxItems.items;

                    if (items == null)
                        items = new ArrayList<>();

                    // An empty page only leaves the empty-state layout as it is; nothing here
                    // shows it again.
                    if (items.size() > 0)
                        ((InboxFragment) owner).noMessagesLayout.setVisibility(View.GONE);

                    ((InboxFragment) owner).mergeInboxItems(new ArrayList<>(items),
                            refresh);
                    InboxFragment.openPendingItem((InboxFragment) owner);

                    GaltafenActivityBase host = ((InboxFragment) owner).host;
                    // A count of zero or below clears the badge by applying 0.
                    if (inboxItems.unreadMessages > 0) {
                        ShortcutBadger.applyCount(host, inboxItems.unreadMessages);
                    } else {
                        ShortcutBadger.applyCount(host, 0);
                    }
                }

                InboxFragment inboxFragment = (InboxFragment) owner;
                // The load has ended, whatever its result, so paging may start the next one.
                inboxFragment.isLoading = false;
                // dismiss may throw when the dialog's window is already gone. The error is
                // swallowed, so the merge above still stands.
                try {
                    Dialog loadingDialog = inboxFragment.loadingDialog;
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                } catch (Exception ignored) {
                }
                break;
            default:
                super.onPostExecute(result);

                if (result instanceof MessagesInThread) {
                    MessagesInThread loadedMessagesInThread = (MessagesInThread) result;
                    ((ThreadContentFragment) owner).lastPollTime = loadedMessagesInThread.timestamp != 0 ?
                            loadedMessagesInThread.timestamp : System.currentTimeMillis();

                    if (loadedMessagesInThread.participants != null
                            && loadedMessagesInThread.participants.size() > 0)
                        ((ThreadContentFragment) owner).showParticipants(loadedMessagesInThread.participants);

                    // Stays null when the server sent no messages; updateMessages treats null as
                    // an empty list.
                    ArrayList<Message> downloadedMessages = null;

                    if (loadedMessagesInThread.messages != null)
                        downloadedMessages = new ArrayList<>(loadedMessagesInThread.messages);

                    ((ThreadContentFragment) owner).updateMessages(downloadedMessages, refresh);
                }

                ((ThreadContentFragment) owner).loadingLayout.setVisibility(View.GONE);
                ((ThreadContentFragment) owner).isLoading = false;
        }
    }
}
