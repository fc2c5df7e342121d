package app.inbox;

/**
 * A fragment of the inbox screen that takes the back press while its floating button's sheet is
 * open (InboxFragment).
 */
public interface InboxPane {
}
