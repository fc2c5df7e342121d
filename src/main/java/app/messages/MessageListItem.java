package app.messages;

import org.galtafen.model.messages.Attachment;
import org.galtafen.model.messages.Message;

/**
 * One row of a thread: a message, or (with message null) one of its attachments.
 */
public final class MessageListItem {
    public Message message;
    public Attachment attachment;

    public MessageListItem() {
    }
}
