/*
 * Loads, pages, polls and merges the messages of the selected thread, and keeps the composer and
 * header views in step. loadMessages fetches pages of 15 through InboxLoadTask, which calls back
 * into showParticipants and updateMessages. onValue polls with pollChanges when the shared
 * inboxChanges listeners name this thread. updateMessages merges by message id into listItems, the
 * adapter's own list, turning each message into one row plus one row per attachment. saveState and
 * restoreState copy messages, participants, the paging flag and the poll time to and from
 * galtafen.state per item id. onPause and setInboxItem save, and onResume and setInboxItem
 * restore.
 */
package app.inbox;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.ui.InputTextWatcher;
import app.ui.InputFocusListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.activity.ApiResultTask;
import app.activity.PollRunnable;
import app.data.ApiRequest;
import app.data.ApiTask;
import layout.LayoutListener;
import app.messages.MessageListItem;
import app.runnable.IndexedRunnable;
import app.tasks.ValueCallback;
import app.ui.MessageAdapter;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.fragments.InboxFragment;
import org.galtafen.model.messages.Attachment;
import org.galtafen.model.messages.Changes;
import org.galtafen.model.messages.InboxItem;
import org.galtafen.model.messages.Message;
import org.galtafen.model.messages.MessageContent;
import org.galtafen.model.messages.MessagesInThread;
import org.galtafen.model.messages.RelatesTo;

/**
 * Detail pane for one inbox thread. It shows participants, related pupils, subject, category and
 * messages. It keeps paging and poll state per thread in galtafen.state so switching threads can
 * resume where it left off.
 */
public class ThreadContentFragment extends GaltafenFragment implements ValueCallback {

    public RelativeLayout rootLayout;
    public TextView selectText;
    public RelativeLayout loadingLayout;
    public LinearLayout participantsLayout;
    public TextView participantsLabel;
    public FlexboxLayout participantsFlex;
    public LinearLayout pupilsLayout;
    public FlexboxLayout pupilsFlex;
    public LinearLayout subjectLayout;
    public TextView subjectText;
    public LinearLayout categoryLayout;
    public TextView categoryText;
    public RelativeLayout replyLayout;
    public LinearLayout replyOptions;
    public TextView removedText;
    public TextView illText;
    public ImageView sendIcon;
    public TextView messageText;
    public EditText messageInput;
    public RecyclerView messagesList;
    public InboxItem inboxItem;
    public View messagesWrapper;

    /**
     * Server timestamp of the last load or poll, sent as "after" by pollChanges. It is 0 until a
     * load sets it or restoreState finds a saved value.
     */
    public long lastPollTime = 0L;

    /**
     * new Handler() binds to the looper of the thread that builds the fragment. refreshRunnable
     * and the delayed row update in propertyChange are posted here.
     */
    public final Handler handler = new Handler();
    /**
     * Built in onCreate, removed from the handler in onPause and run directly in onResume.
     */
    public PollRunnable refreshRunnable;
    /**
     * The MessageAdapter holds this same list, so it is only cleared and refilled in place, never
     * reassigned.
     */
    public final ArrayList<MessageListItem> listItems = new ArrayList<>();
    /**
     * Participants shown last, stored per thread by saveState; it may be null when none were
     * loaded.
     */
    public List<MessagesInThread.Participant> participants;
    /**
     * Limits the unsupported-message dialog to one showing per fragment instance; only
     * updateMessages sets it, to true.
     */
    public boolean unsupportedReported = false;
    /**
     * Read by propertyChange to space the row update at least 500 ms after the last send.
     */
    public long lastSendTime;
    /**
     * Whether older pages may remain; PagingScrollListener loads only while it is true.
     * updateMessages clears it after a short first page or a paging result with no new ids.
     */
    public boolean moreToLoad = true;
    /**
     * Set while a page of messages is being loaded, so that paging starts no second load with the
     * same "before"; InboxLoadTask clears it.
     */
    public boolean isLoading;
    public boolean sending = false;

    public ThreadContentFragment() {
        GaltafenFragment.checkTag("ThreadContentFragment");
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment for change notices, which arrive in onValue as item ids;
        // onDestroy removes it again.
        galtafen.inboxChanges.listeners.add(this);

        if (getArguments() != null) {
            // The selected item arrives as JSON and is parsed with the app's shared Gson.
            String itemJson = getArguments().getString("ARG_ITEM_JSON");

            // If the JSON fails to parse, inboxItem and lastInboxItemId are both left null.
            InboxItem parsed = null;
            try {
                parsed = GaltafenApp.gson.fromJson(itemJson, InboxItem.class);
            } catch (com.google.gson.JsonSyntaxException ignored) {
            }
            inboxItem = parsed;
            // Remember which item is active
            if (inboxItem != null) {
                galtafen.lastInboxItemId = inboxItem.getItemId();
            } else {
                galtafen.lastInboxItemId = null;
            }
        }
        // Built here, so onPause and onResume find it set: onCreate runs before both.
        refreshRunnable = new PollRunnable(this, 1);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thread_content,
                container, false);

        rootLayout = view.findViewById(R.id.rlRoot);
        selectText = view.findViewById(R.id.tvSelect);
        loadingLayout = view.findViewById(R.id.rlLoading);

        participantsLayout = view.findViewById(R.id.llParticipants);
        participantsLabel = view.findViewById(R.id.tvParticipantsLabel);
        participantsFlex = view.findViewById(R.id.fbParticipants);

        pupilsLayout = view.findViewById(R.id.llAboutPupils);
        pupilsFlex = view.findViewById(R.id.fbPupils);

        subjectLayout = view.findViewById(R.id.llSubject);
        subjectText = view.findViewById(R.id.tvSubject);

        categoryLayout = view.findViewById(R.id.llCategory);
        categoryText = view.findViewById(R.id.tvCategory);

        replyLayout = view.findViewById(R.id.rlReply);
        replyOptions = view.findViewById(R.id.llReplyOptions);
        removedText = view.findViewById(R.id.tvRemovedText);

        illText = view.findViewById(R.id.tvIll);
        sendIcon = view.findViewById(R.id.ivSend);
        messageText = view.findViewById(R.id.tvMessage);
        messageInput = view.findViewById(R.id.etMessage);

        messagesList = view.findViewById(R.id.rvMessages);
        messagesWrapper = view.findViewById(R.id.wrapper);

        // Reply controls start hidden; updateItemViews shows them once an active item exists.
        replyLayout.setVisibility(View.GONE);
        replyOptions.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.GONE);
        removedText.setVisibility(View.GONE);

        messageInput.setVisibility(View.GONE);
        sendIcon.setVisibility(View.GONE);

        // Set up events
        sendIcon.setOnClickListener(new ComposeClickListener(this, 0));

        // Not reversed here; updateItemViews turns on reverse layout for threads that allow
        // replies.
        LinearLayoutManager layoutManager = new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false);
        messagesList.setLayoutManager(layoutManager);
        messagesList.addOnScrollListener(new PagingScrollListener(this, 1));

        // The adapter gets listItems itself, so later changes to that list need only a notify
        // call.
        MessageAdapter messageAdapter = new MessageAdapter(this, listItems);
        messagesList.setAdapter(messageAdapter);
        illText.setOnClickListener(new ComposeClickListener(this, 1));
        messageText.setOnClickListener(new ComposeClickListener(this, 2));
        messageInput.addTextChangedListener(new InputTextWatcher(this, 3));
        messageInput.setOnFocusChangeListener(new InputFocusListener(this, 3));

        // Both calls touch the views bound above, so they must come after the findViewById block.
        // The input is empty at this point, so the send icon starts greyed.
        updateItemViews();
        updateSendButton();

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 6));

        return view;
    }

    public static void setComposerVisible(ThreadContentFragment fragment, boolean isFocussed) {
        // Toggle visibility of message composer
        if (isFocussed) {
            fragment.messageInput.setVisibility(View.VISIBLE);
            fragment.messageText.setVisibility(View.GONE);
            fragment.replyOptions.setVisibility(View.GONE);
            fragment.sendIcon.setVisibility(View.VISIBLE);
        } else {
            fragment.messageInput.setVisibility(View.GONE);
            fragment.messageText.setVisibility(View.VISIBLE);
            fragment.replyOptions.setVisibility(View.VISIBLE);
            fragment.sendIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        galtafen.inboxChanges.listeners.remove(this);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Drops any pending post of refreshRunnable while the fragment is paused.
        handler.removeCallbacks(refreshRunnable);
        // Keeps the thread in galtafen.state, so restoreState can rebuild it on resume without a
        // reload.
        saveState();

        if (messagesList != null && messagesList.getAdapter() != null) {
            // Cancels the adapter's pending AsyncTask, interrupting its thread if it is running.
            AsyncTask downloadTask = ((MessageAdapter) messagesList.getAdapter()).downloadTask;
            if (downloadTask != null)
                downloadTask.cancel(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // When redirectIfLoggedOut returns false, nothing is restored and refreshRunnable is not
        // run.
        if (!galtafen.redirectIfLoggedOut(host))
            return;

        // Set when the conversation was closed elsewhere. The inbox list clears its selection, or
        // the activity finishes when no list fragment is present. This pane goes back to the
        // "select" prompt with paging allowed again.
        if (galtafen.conversationClosed) {
            InboxFragment inboxFragment = (InboxFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.frag_conversations);

            if (inboxFragment != null)
                inboxFragment.resetSelection();
            else
                host.finish();

            inboxItem = null;
            listItems.clear();
            selectText.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.GONE);
            replyOptions.setVisibility(View.GONE);
            updateItemViews();
            moreToLoad = true;
            galtafen.conversationClosed = false;
        }

        // Runs after the close handling, so a closed conversation, with inboxItem null, restores
        // nothing.
        restoreState();

        // Called directly rather than posted, so it runs at once during onResume.
        refreshRunnable.run();
    }

    @Override
    public final void onValue(String message) {
        // message is an item id, so notices about other threads are ignored, as is any notice
        // while no thread is open.
        if (inboxItem == null || !message.equals(inboxItem.getItemId()))
            return;

        // Something has changed! Poll now
        pollChanges();
    }

    /**
     * Inflates a pill with no parent and sizes it to its text. The icon is drawn on the left; 0
     * for the other three sides means no drawable.
     */
    public final void addPill(FlexboxLayout parent, @DrawableRes int iconResId, String text) {
        FlexboxLayout.LayoutParams fbLayoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView pill = (TextView) View.inflate(host, R.layout.entity_pill,
                null);
        pill.setLayoutParams(fbLayoutParams);
        pill.setText(text);
        pill.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        parent.addView(pill);
    }

    /**
     * Merges by id: a downloaded message replaces the stored one with the same id, and new ids are
     * added. Rows are rebuilt only when the count of distinct ids differs from the stored count.
     * For example, 15 stored plus 15 downloaded with 3 ids shared gives 27 and a rebuild. Fifteen
     * downloads whose ids are all known keep the old rows.
     */
    public final void updateMessages(List<Message> messages, boolean mergeMode) {
        if (messages == null)
            messages = new ArrayList<>();

        // Build the new map
        ArrayList<Message> messageList = collectMessages();
        int previousCount = messageList.size();
        HashMap<String, Message> messageMap = new HashMap<>();

        for (Message m : messageList)
            messageMap.put(m.id, m);

        for (Message msg : messages) {
            // Messages from the logged-in user get the login response's full userInfo as their
            // sender user.
            if (msg.sender.user != null && msg.sender.user.id.equals(
                    galtafen.state.getLoginResponse().userInfo.id))
                msg.sender.user = galtafen.state.getLoginResponse().userInfo;

            // Check if we can handle such a msg
            if (msg.content.typeId != MessageContent.Type.SIMPLE_TEXT
                    && msg.content.typeId != MessageContent.Type.ABSENCE
                    && msg.content.typeId != MessageContent.Type.SICK
                    && msg.content.typeId != MessageContent.Type.EMAIL)
                msg.otherNotes = getString(R.string.tcf_message_not_supported);

            // Put in after the checks above, so the changed message replaces any stored one with
            // the same id.
            messageMap.put(msg.id, msg);
        }

        // Determine what's changed
        if (messageList.size() != messageMap.size()) {
            messageList = new ArrayList<>(messageMap.values());
            Collections.sort(messageList, Collections.reverseOrder());

            ArrayList<MessageListItem> rows = new ArrayList<>();

            // Each message becomes one row followed by its attachment rows. For reply threads the
            // group is reversed to suit the reversed layout, so on screen the message still sits
            // above its attachments in both layouts.
            for (int i = 0; i < messageList.size(); i++) {
                ArrayList<MessageListItem> rowGroups = new ArrayList<>();
                MessageListItem primaryRow = new MessageListItem();
                primaryRow.message = messageList.get(i);

                rowGroups.add(primaryRow);

                List<Attachment> files = primaryRow.message.content.files;

                if (files != null && !files.isEmpty()) {
                    for (Attachment file : primaryRow.message.content.files) {
                        MessageListItem altRow = new MessageListItem();
                        altRow.attachment = file;
                        rowGroups.add(altRow);
                    }
                }

                if (inboxItem.allowReplies)
                    Collections.reverse(rowGroups);

                rows.addAll(rowGroups);
            }

            // Refilled in place before the paging check below. previousCount 0 means a first load,
            // and fewer than 15 messages (the page size) means it fits in one page: 9 messages
            // turn paging off.
            listItems.clear();
            listItems.addAll(rows);

            // Check if we should add pagination
            if (previousCount == 0 && messages.size() < 15)
                moreToLoad = false;

            messagesList.getAdapter().notifyDataSetChanged();
        } else if (mergeMode) {
            // A paging result that added no new id means the server has no older page.
            moreToLoad = false;
        }

        // Check if there are unsupported messages
        for (Message m : collectMessages()) {
            // The dialog shows once, for the first unsupported message found; later matches are
            // passed over because the flag is already set.
            if (!unsupportedReported
                    && m.content.typeId != MessageContent.Type.SIMPLE_TEXT
                    && m.content.typeId != MessageContent.Type.ABSENCE
                    && m.content.typeId != MessageContent.Type.SICK
                    && m.content.typeId != MessageContent.Type.EMAIL) {
                galtafen.showErrorDialog(host, null,
                        getString(R.string.tcf_message_not_supported_dialog));
                unsupportedReported = true;
            }
        }
    }

    public final void pollChanges() {
        // Needs loaded rows, because changes are asked for after lastPollTime. A thread with no
        // rows is loaded by loadMessages instead, as setInboxItem does.
        if (inboxItem == null || listItems.size() == 0)
            return;

        Uri.Builder builder = Uri.parse("https://service.example/api/changes").buildUpon();
        builder.appendQueryParameter("after", Long.toString(lastPollTime));
        builder.appendQueryParameter("itemid", inboxItem.getItemId());

        ApiRequest request = new ApiRequest(builder.build(), Changes.class);
        // Caching is turned off for this request, so each poll reaches the server.
        request.shouldCache = false;

        ApiResultTask changesTask = new ApiResultTask(this, host, 6);
        ApiTask.noInternetWarned = true;
        changesTask.execute(request);
    }

    @NonNull
    public final ArrayList<Message> collectMessages() {
        ArrayList<Message> messages = new ArrayList<>();

        for (MessageListItem r : listItems)
            if (r.message != null)
                messages.add(r.message);

        return messages;
    }

    /**
     * Loads one page of 15 messages through InboxLoadTask in thread mode. The spinner shows only
     * when the list is empty. isLoading is set before execute, so the scroll listener cannot start
     * a second load first.
     */
    public final void loadMessages(boolean paginate) {
        if (inboxItem == null)
            return;

        if (listItems.size() == 0)
            loadingLayout.setVisibility(View.VISIBLE);

        Uri.Builder builder = Uri.parse("https://service.example/api/messages").buildUpon();
        builder.appendQueryParameter("itemid", inboxItem.getItemId());
        builder.appendQueryParameter("n", Integer.toString(15));

        if (paginate) {
            // Pages back from the sent time of the last message in row order: rows ending with a
            // message sent at t ask for messages before t. This needs at least one message in
            // listItems.
            ArrayList<Message> itemsList = collectMessages();
            builder.appendQueryParameter("before",
                    Long.toString(itemsList.get(itemsList.size() - 1).sent));
        }

        ApiRequest request = new ApiRequest(builder.build(), MessagesInThread.class);

        // paginate goes in as refresh, which InboxLoadTask hands to updateMessages as mergeMode.
        InboxLoadTask task = new InboxLoadTask(this, host, paginate, 1);
        isLoading = true;
        task.execute(request);
    }

    public final void restoreState() {
        if (inboxItem == null)
            return;

        // A thread with no saved flag counts as having more to load, and one with no saved poll
        // time starts from 0.
        Boolean isMoreToLoad = galtafen.state.getMessageMoreToLoad().get(inboxItem.getItemId());
        moreToLoad = isMoreToLoad == null || isMoreToLoad;

        Long lastPoll = galtafen.state.getMessageLastPoll().get(inboxItem.getItemId());
        lastPollTime = lastPoll != null ? lastPoll : 0L;

        List<Message> messages = galtafen.state.getMessageMap().get(inboxItem.getItemId());

        // Append messages that are currently being sent
        for (Map.Entry<String, Message> pair : galtafen.state.getMessagesSending().entrySet()) {
            // Messages of this thread still being sent are marked postInProgress and listed with
            // the rest. saveState leaves them out, so they are not stored twice.
            Message msg = pair.getValue();
            if (msg.threadId.equals(inboxItem.getItemId())) {
                msg.postInProgress = true;
                messages.add(msg);
            }
        }

        participants = galtafen.state.getMessageParticipants().get(inboxItem.getItemId());

        if (participants != null)
            showParticipants(participants);

        // mergeMode is false, so a restore that adds nothing new leaves moreToLoad as restored.
        updateMessages(messages, false);
    }

    public final void saveState() {
        if (inboxItem == null)
            return;

        // Stores the thread under its item id. Messages still being posted are left out, because
        // restoreState adds them back from the sending map.
        ArrayList<Message> messages = collectMessages();
        ArrayList<Message> messagesToSave = new ArrayList<>();

        for (Message m : messages)
            if (!m.postInProgress)
                messagesToSave.add(m);

        galtafen.state.getMessageMap().put(inboxItem.getItemId(), messagesToSave);
        galtafen.state.getMessageParticipants().put(inboxItem.getItemId(),
                participants);
        galtafen.state.getMessageMoreToLoad().put(inboxItem.getItemId(), moreToLoad);
        galtafen.state.getMessageLastPoll().put(inboxItem.getItemId(), lastPollTime);
    }

    public final void updateSendButton() {
        // An empty input tints the icon with the lowlight color, and any text clears the tint.
        if (messageInput.getText().length() == 0) {
            Resources r = host.getResources();
            int color = r.getColor(R.color.sLowlight);
            sendIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            sendIcon.setColorFilter(null);
        }
    }

    public final void showParticipants(List<MessagesInThread.Participant> participants) {
        this.participants = participants;
        // Rebuilt from scratch: a "You" pill first, then one pill for each participant other than
        // the logged-in user. A participant with no user always counts as someone else.
        participantsFlex.removeAllViews();

        addPill(participantsFlex, R.drawable.ic_person, "You");

        for (MessagesInThread.Participant p : participants) {
            if (p.user == null || !p.user.id.equals(galtafen.state
                    .getLoginResponse().userInfo.id)) {
                // Without replies, school participants are not shown
                if (!inboxItem.allowReplies && p.schoolId != null && !p.schoolId.isEmpty())
                    continue;

                // Any non-null schoolId selects the school icon; other participants get the person
                // icon.
                if (p.schoolId != null)
                    addPill(participantsFlex, R.drawable.ic_school, p.getDisplayText());
                else
                    addPill(participantsFlex, R.drawable.ic_person, p.getDisplayText());
            }
        }
    }

    public final void setInboxItem(@NonNull InboxItem selectedInboxItem) {
        // Views not created yet
        if (replyLayout == null)
            return;

        // Does nothing when the same thread is selected again. Otherwise it saves the old thread,
        // resets paging and rows, and restores the new one. A thread with saved rows is then
        // polled for changes; one without rows is loaded from its first page.
        if (inboxItem == null || !selectedInboxItem.getItemId().equals(inboxItem.getItemId())) {
            saveState();

            moreToLoad = true;
            inboxItem = selectedInboxItem;
            listItems.clear();
            replyLayout.setVisibility(View.GONE);
            replyOptions.setVisibility(View.GONE);

            // updateItemViews replaces inboxItem with the active item from galtafen.state. The
            // caller must set the active item first, or the selection is lost.
            updateItemViews();

            restoreState();

            if (listItems.size() > 0)
                pollChanges();
            else
                loadMessages(false);
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // Reacts only to "messagesSendingUpdate" from galtafen.state, whose new value is a message
        // id. If several rows match, the last one found is used.
        if (evt.getSource().equals(galtafen.state)
                && evt.getPropertyName().equals("messagesSendingUpdate")) {
            if (listItems.size() == 0)
                return;

            // A poll may have brought the sent message before its answer, so it is listed twice
            // under the new id; merging keeps one row.
            updateMessages(null, false);
            // Searched after the merge, because a rebuild there can move rows.
            String id = (String) evt.getNewValue();
            int position = -1;

            for (MessageListItem row : listItems)
                if (row.message != null && row.message.id.equals(id))
                    position = listItems.indexOf(row);

            if (position == -1)
                return;

            // Delays the row update until at least 500 ms after the send: at 120 ms it waits 380
            // ms, and at 800 ms it runs at once.
            long timeSinceSend = System.currentTimeMillis() - lastSendTime;
            long delayMillis = timeSinceSend > 500L ? 0L : 500L - timeSinceSend;
            handler.postDelayed(new IndexedRunnable(position, 4, this),
                    delayMillis);
        }
    }

    public final void updateItemViews() {
        // Always takes the item from galtafen.state, then shows or hides every section to match
        // it.
        inboxItem = galtafen.state.getActiveInboxItem();

        if (inboxItem != null) {
            selectText.setVisibility(View.GONE);
            participantsLayout.setVisibility(View.VISIBLE);
            messagesList.setVisibility(View.VISIBLE);
            messagesWrapper.setVisibility(View.VISIBLE);
            replyOptions.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.VISIBLE);
            removedText.setVisibility(View.GONE);
            messageText.setText("Type some other message");

            if (inboxItem.allowReplies) {
                // With reverse layout, row 0 is drawn at the bottom of the list.
                LinearLayoutManager layoutManager = (LinearLayoutManager) messagesList.getLayoutManager();
                layoutManager.setReverseLayout(true);
            }

            // Replying is blocked only when the item relates to at least one pupil and every one
            // is removed; an empty relatesTo starts false. Two pupils with one removed still allow
            // replies.
            boolean allRemoved = inboxItem.relatesTo.size() > 0;

            for (RelatesTo r : inboxItem.relatesTo) {
                if (!r.isRemoved) {
                    allRemoved = false;
                    break;
                }
            }

            if (allRemoved) {
                replyOptions.setVisibility(View.GONE);
                replyLayout.setVisibility(View.GONE);
                removedText.setVisibility(View.VISIBLE);
                removedText.setText(getResources().getString(R.string.tcf_cant_reply_removed, inboxItem.getRelatesToForDisplay()));
            }

            // Runs after the removed check, so a thread without replies hides the reply controls
            // even when a pupil is still present.
            if (!inboxItem.allowReplies) {
                replyLayout.setVisibility(View.GONE);
                replyOptions.setVisibility(View.GONE);
                participantsLabel.setText("To");
            } else {
                participantsLabel.setText("Participants");
            }

            if (inboxItem.relatesTo != null && inboxItem.relatesTo.size() > 0) {
                pupilsLayout.setVisibility(View.VISIBLE);
                pupilsFlex.removeAllViews();

                for (RelatesTo p : inboxItem.relatesTo)
                    addPill(pupilsFlex, R.drawable.ic_pupil, p.getDisplayText());
            } else {
                pupilsLayout.setVisibility(View.GONE);
            }

            if (inboxItem.subject != null) {
                subjectLayout.setVisibility(View.VISIBLE);
                subjectText.setText(inboxItem.subject);
            } else {
                subjectLayout.setVisibility(View.GONE);
            }

            // The category is shown only when the inbox list fragment is found in the same
            // fragment manager.
            if (getParentFragmentManager().findFragmentById(R.id.frag_conversations) != null) {
                categoryLayout.setVisibility(View.VISIBLE);
                categoryText.setText(inboxItem.category.name);
            } else {
                categoryLayout.setVisibility(View.GONE);
            }
        } else {
            // With no active item only the select prompt shows; the reply views keep whatever
            // visibility the caller set.
            selectText.setVisibility(View.VISIBLE);
            participantsLayout.setVisibility(View.GONE);
            pupilsLayout.setVisibility(View.GONE);
            subjectLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            messagesList.setVisibility(View.GONE);
            messagesWrapper.setVisibility(View.GONE);
        }
    }
}
