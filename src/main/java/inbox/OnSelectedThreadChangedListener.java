package inbox;

import org.galtafen.model.messages.InboxItem;

/**
 * The activity hosting InboxFragment: it opens the thread the user selects.
 */
public interface OnSelectedThreadChangedListener {
    void openConversation(InboxItem inboxItem);
}
