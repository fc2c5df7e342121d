package inbox;

/**
 * The activity hosting InboxFragment, where a new message is started.
 */
public interface CreateNewMessageListener {
}
