/*
 * Handles clicks in a thread view for one of three actions chosen at construction: sending the
 * typed text, starting a sick report, or opening the message composer. A send builds a local
 * Message and shows it at once through the owning fragment. It then queues the message in the app
 * state's map of messages being sent and starts a cache task. The network send starts only when
 * that map held nothing else. The fragment's host activity supplies the context, system services
 * and activity starts used by every action.
 */
package app.inbox;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearSmoothScroller;

import java.util.ArrayList;
import java.util.TreeMap;

import app.tasks.CacheTask;
import org.galtafen.activities.ReportSickActivity;
import org.galtafen.activities.ThreadContentActivity;
import org.galtafen.activities.WhoReportForActivity;
import org.galtafen.model.messages.Message;
import org.galtafen.model.messages.MessageContent;
import org.galtafen.model.messages.MessageReply;
import org.galtafen.model.messages.RelatesTo;
import org.galtafen.model.messages.Sender;

public final class ComposeClickListener implements View.OnClickListener {
    public final int action;
    public final ThreadContentFragment owner;

    /**
     * @param action 0: send, 1: report sick, other: show the composer
     */
    public ComposeClickListener(final ThreadContentFragment threadContentFragment, final int action) {
        this.action = action;
        this.owner = threadContentFragment;
    }

    @Override
    public final void onClick(final View v) {
        // The default branch is written first but is only taken for actions other than 0 and 1,
        // because Java matches case labels regardless of their order.
        switch (this.action) {
            default: {
                ThreadContentFragment.setComposerVisible(owner,true);
                // Focus is requested first so the soft keyboard opens for the message input;
                // SHOW_IMPLICIT makes this an implicit request rather than a forced one.
                owner.messageInput.requestFocus();
                final InputMethodManager imm = (InputMethodManager) owner.host.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(owner.messageInput, InputMethodManager.SHOW_IMPLICIT);
                break;
            }
            case 0: {
                final String messageText = owner.messageInput.getText().toString().trim();
                // Whitespace-only input is ignored and stays in the field; only accepted text
                // clears the input below.
                if (messageText.isEmpty()) {
                    break;
                }
                owner.messageInput.setText("");
                // The message starts as in progress and not yet sent, with sent and read times set
                // to now, so it can be shown before the server answers.
                final Message m = new Message();
                m.content = new MessageContent();
                m.content.text = messageText;
                m.content.typeId = MessageContent.Type.SIMPLE_TEXT;
                m.postInProgress = true;
                // The id is derived from this map before the new message is added to it, so the
                // new id is larger than every numeric key already queued.
                final TreeMap<String, Message> messagesToSend = owner.galtafen.state.getMessagesSending();
                // assign msg id
                {
                    // The local id follows the largest key as a number ("10" sorts before "9"). An
                    // empty map gives "1", a largest key of "7" gives "8", and a non-numeric key
                    // counts as 100.
                    String nextIdStr = "1";
                    if (messagesToSend.size() != 0) {
                        int nextId = 0;
                        for (String key : messagesToSend.keySet()) {
                            try {
                                nextId = Math.max(nextId, Integer.parseInt(key));
                            } catch ( Exception e ) {
                                nextId = Math.max(nextId, 100);
                            }
                        }
                        ++nextId;
                        nextIdStr = String.valueOf(nextId);
                    }
                    m.id = nextIdStr;
                }
                m.sent = System.currentTimeMillis();
                m.sender = new Sender();
                m.sender.user = owner.galtafen.state.getLoginResponse().userInfo;
                m.successfullySent = false;
                m.threadId = owner.inboxItem.getItemId();
                m.read = System.currentTimeMillis();
                m.summaryText = messageText;

                ArrayList<Message> messages = new ArrayList<>();
                messages.add(m);
                // The fragment displays the new message before any network work begins.
                owner.updateMessages(messages, false);

                final androidx.recyclerview.widget.RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(owner.host);
                smoothScroller.setTargetPosition(0);
                owner.messagesList.getLayoutManager().startSmoothScroll(smoothScroller);
                // The message is queued under its local id, so the next send computes its id from
                // this entry.
                owner.galtafen.state.getMessagesSending().put(m.id, m);

                // A CacheTask with mode 0 runs on a new thread rather than inside the click
                // handler.
                new Thread(new CacheTask(owner.galtafen, 0)).start();

                // start sending only if we're not already in the process
                if (owner.galtafen.state.getMessagesSending().size() == 1) {
                    // A size of 1 means the message just added is the only one queued. When
                    // earlier messages were still queued, this click only queues and starts no
                    // send. lastSendTime is stamped just before the send call.
                    final MessageReply reply = new MessageReply();
                    reply.threadId = owner.inboxItem.getItemId();
                    reply.content = m.content;

                    owner.lastSendTime = System.currentTimeMillis();
                    owner.galtafen.sendMessage(owner.host, m, reply, 0);
                }
                break;
            }
            case 1: {
                // The report goes straight to a dependent only when the thread relates to exactly
                // one entry and that entry has a dependent. An empty list, several entries or a
                // null dependent open the person chooser instead.
                if (owner.inboxItem.relatesTo.size() == 1 && owner.inboxItem.relatesTo.get(0).dependent != null) {
                    final RelatesTo relation = owner.inboxItem.relatesTo.get(0);
                    owner.galtafen.state.setActivePerson(relation.dependent);
                    // The active person and their health report are stored in app state before the
                    // report activity is started.
                    owner.galtafen.state.setActiveHealthReport(owner.galtafen.findHealthReport(relation.dependent.getId()));
                    final Intent intent = new Intent(owner.host.getApplicationContext(), ReportSickActivity.class);
                    owner.host.startActivity(intent);
                } else {
                    final Intent intent = new Intent(owner.host.getApplicationContext(), WhoReportForActivity.class);
                    owner.host.startActivity(intent);
                }

                // Only a standalone thread activity is finished; any other host stays open behind
                // the report screen.
                if (owner.host instanceof ThreadContentActivity) {
                    owner.host.finish();
                }
                break;
            }
        }
    }
}
