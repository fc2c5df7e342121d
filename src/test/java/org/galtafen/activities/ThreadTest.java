package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.activity.ApiResultTask;
import app.inbox.ThreadContentFragment;
import app.messages.MessageListItem;
import app.ui.MessageAdapter;
import util.AppUtils;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.GaltafenApp;
import org.galtafen.app.GaltafenState;
import org.galtafen.app.R;
import org.galtafen.app.SbFirebaseMessagingService;
import org.galtafen.fragments.InboxFragment;
import org.galtafen.model.messages.Changes;
import org.galtafen.model.messages.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@Config(qualifiers = "w400dp-h1000dp")
public class ThreadTest extends AppTestCase {
    private String email, account, child;

    /** A parent with one child, Amy Pond, at Oakfield, signed in through the sign-in screen. */
    private void signedInParent() {
        email = newEmail();
        account = newAccount(email);
        child = server.addChild(account, "Amy Pond", "101");
        signIn(email, PASSWORD);
    }

    /** The school starts a thread about Amy and writes in it; returns its id. */
    private String thread(String category, String subject, String... texts) {
        String thread = server.schoolThread("101", child, category, subject);
        for (String text : texts) server.schoolMessage(thread, text, null, null);
        return thread;
    }

    /** The user, on another device, posts to the server. */
    private void elsewhere(String path, String json) {
        String answer = otherDevice(email, "POST", path, json);
        assertFalse(answer, answer.contains("\"error\"") || answer.contains("\"failures\""));
    }

    /** Opens the inbox, taps the row showing the text and opens the thread with the intent the inbox sends. */
    private ThreadContentActivity open(String rowText) {
        InboxActivity inbox = launch(InboxActivity.class).get();
        InboxFragment list = (InboxFragment) inbox.getSupportFragmentManager().findFragmentById(R.id.frag_conversations);
        View[] row = new View[1];
        waitUntil(() -> (row[0] = child(list.inboxList, rowText)) != null);
        row[0].performClick();
        ThreadContentActivity screen = launch(ThreadContentActivity.class, waitForStart(inbox, ThreadContentActivity.class)).get();
        waitUntil(() -> !items(screen).isEmpty());
        return screen;
    }

    static RecyclerView messageList(ThreadContentActivity screen) {
        return screen.findViewById(R.id.rvMessages);
    }

    /** The thread's rows (messages and attachments), as the list holds them. */
    @SuppressWarnings("unchecked")
    static List<MessageListItem> items(ThreadContentActivity screen) {
        return (List<MessageListItem>) ((MessageAdapter) messageList(screen).getAdapter()).messages;
    }

    static List<String> texts(ThreadContentActivity screen) {
        List<String> texts = new ArrayList<>();
        for (MessageListItem item : items(screen)) if (item.message != null) texts.add(item.message.content.text);
        return texts;
    }

    static Message message(ThreadContentActivity screen, String text) {
        for (MessageListItem item : items(screen)) if (item.message != null && text.equals(item.message.content.text)) return item.message;
        return null;
    }

    /** The laid-out row of the list that shows the text, or null. */
    static View child(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (shownText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    static String screenText(ThreadContentActivity screen) {
        return shownText(screen.findViewById(R.id.rlRoot));
    }

    private List<JsonObject> storedIn(String thread) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : server.stored("messages")) if (m.get("threadId").getAsString().equals(thread)) list.add(m);
        return list;
    }

    @Test
    public void threadShowsPeopleAndMessagesPagesBackAndPolls() throws Exception {
        signedInParent();
        String[] texts = new String[16];
        for (int i = 0; i < 16; i++) texts[i] = "School news " + (i + 1);
        String thread = thread("2", "Trip", texts);
        ThreadContentActivity screen = open("Trip");

        String header = shownText(screen.findViewById(R.id.llHeader));
        assertTrue(header, header.contains("Participants\nYou\nOakfield\n"));
        assertTrue(header, header.contains("About\nAmy\n"));
        assertTrue(header, header.contains("Subject\nTrip\n"));
        assertEquals("Conversation", String.valueOf(screen.getSupportActionBar().getTitle()));
        // The first page is the 15 newest, with the sender and the time; opening marked the thread read.
        assertEquals(15, texts(screen).size());
        assertFalse(texts(screen).contains("School news 1"));
        View newest = child(messageList(screen), "School news 16");
        assertTrue(shownText(newest), shownText(newest).matches("(?s)Oakfield\nSchool news 16\nToday, \\d\\d:\\d\\d\n"));
        for (JsonObject m : storedIn(thread)) assertTrue(m.get("read").getAsLong() > 0);

        // Scrolling back to the oldest loads the page before it.
        RecyclerView list = messageList(screen);
        list.scrollBy(0, -100000);
        waitUntil(() -> texts(screen).contains("School news 1"));
        assertEquals(16, texts(screen).size());

        // Every 15 s the thread asks for changes: a new message shows; a type this app doesn't know shows its
        // notice, and the dialog about it comes once.
        server.schoolMessage(thread, "Coach leaves at 9", null, null);
        elsewhere("api/message", "{\"threadId\":\"" + thread + "\",\"content\":{\"typeId\":901,\"text\":\"Poll: yes\"}}");
        later(15000);
        waitUntil(() -> texts(screen).contains("Coach leaves at 9") && texts(screen).contains("Poll: yes"));
        assertEquals(screen.getString(R.string.tcf_message_not_supported), message(screen, "Poll: yes").otherNotes);
        assertTrue(dialogText(), dialogText().contains(screen.getString(R.string.tcf_message_not_supported_dialog)));
        ShadowDialog.getLatestDialog().dismiss();
        elsewhere("api/message", "{\"threadId\":\"" + thread + "\",\"content\":{\"typeId\":902,\"text\":\"Poll: no\"}}");
        later(15000);
        waitUntil(() -> texts(screen).contains("Poll: no"));
        assertEquals("", dialogText());
    }

    @Test
    public void replyShowsAtOnceIsSentAndRetriedUntilTheServerAnswers() throws Exception {
        signedInParent();
        String thread = thread("2", "Trip", "Can you help?");
        ThreadContentActivity screen = open("Trip");
        ImageView send = screen.findViewById(R.id.ivSend);
        EditText input = screen.findViewById(R.id.etMessage);

        screen.findViewById(R.id.tvMessage).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        assertNotNull("send dimmed while empty", send.getColorFilter());
        input.setText("   ");
        send.performClick();
        assertEquals(1, texts(screen).size());
        input.setText("Yes, I can");
        assertNull(send.getColorFilter());
        send.performClick();
        // Shown at once as sending, and queued.
        Message reply = message(screen, "Yes, I can");
        assertTrue(reply.postInProgress);
        assertTrue(screen.app.state.getMessagesSending().containsValue(reply));
        // The thread's poll brings the reply before the send's answer is handled: it is still listed once.
        for (int i = 0; i < 500 && storedIn(thread).size() < 2; i++) Thread.sleep(10);
        ThreadContentFragment shown = (ThreadContentFragment) screen.getSupportFragmentManager().findFragmentById(R.id.activity_thread_root);
        String changes = otherDevice(email, "GET", "api/changes?after=" + shown.lastPollTime + "&itemid=" + thread, null);
        new ApiResultTask(shown, screen, 6).onPostExecute(GaltafenApp.gson.fromJson(changes, Changes.class));
        waitUntil(() -> screen.app.state.getMessagesSending().isEmpty());
        settle();
        assertEquals(Arrays.asList("Yes, I can", "Can you help?"), texts(screen));
        List<JsonObject> stored = storedIn(thread);
        assertEquals("Yes, I can", stored.get(1).getAsJsonObject("content").get("text").getAsString());
        assertEquals(stored.get(1).get("id").getAsString(), reply.id);
        assertFalse(reply.postInProgress);
        assertTrue(shownText(child(messageList(screen), "Yes, I can")).matches("Yes, I can\nToday, \\d\\d:\\d\\d\n"));
        assertEquals(View.GONE, child(messageList(screen), "Yes, I can").findViewById(R.id.pbMessage).getVisibility());

        // With the server out of reach the reply stays queued (in the saved state too) and is sent once it answers.
        String serverUrl = System.getProperty("galtafen.server");
        System.setProperty("galtafen.server", "http://127.0.0.1:9");
        try {
            screen.findViewById(R.id.tvMessage).performClick();
            input.setText("Are you there?");
            send.performClick();
            waitUntil(() -> message(screen, "Are you there?").otherNotes.startsWith("Delivery failed"));
            assertTrue(shownText(child(messageList(screen), "Are you there?")).contains("Delivery failed"));
            waitUntil(() -> {
                GaltafenState saved = savedState();
                return saved != null && saved.getMessagesSending().size() == 1
                        && saved.getMessagesSending().firstEntry().getValue().content.text.equals("Are you there?");
            });
            assertEquals(2, storedIn(thread).size());
            // Ten more wait behind it, each under its own key ("10" sorts before "9" as text).
            for (int i = 2; i <= 11; i++) {
                input.setText("Reply " + i);
                send.performClick();
            }
            assertEquals(11, screen.app.state.getMessagesSending().size());
        } finally {
            System.setProperty("galtafen.server", serverUrl);
        }
        waitUntil(() -> storedIn(thread).size() == 13);
        waitUntil(() -> screen.app.state.getMessagesSending().isEmpty());
        List<String> sent = new ArrayList<>();
        for (JsonObject m : storedIn(thread).subList(3, 13)) sent.add(m.getAsJsonObject("content").get("text").getAsString());
        assertEquals(Arrays.asList("Reply 2", "Reply 3", "Reply 4", "Reply 5", "Reply 6", "Reply 7", "Reply 8", "Reply 9", "Reply 10", "Reply 11"), sent);
    }

    @Test
    public void replyOnlyWhereAllowedAndReportIllFromAThread() throws Exception {
        signedInParent();
        thread("3", "Newsletter", "Term dates");
        thread("2", "Trip", "Can Amy come?");
        String bob = server.addChild(account, "Bob Pond", "101");
        String bobsThread = server.schoolThread("101", bob, "2", "Bob's lunch");
        server.schoolMessage(bobsThread, "Lunch money", null, null);
        elsewhere("api/user/dependent/remove", "{\"dependentId\":\"" + bob + "\"}");
        elsewhere("api/message", "{\"toSchoolId\":\"101\",\"categoryId\":\"2\",\"subject\":\"Parking\",\"content\":{\"typeId\":101,\"text\":\"Where?\"}}");

        // No replies to a newsletter: its school is the addressee, not a participant.
        ThreadContentActivity screen = open("Newsletter");
        assertTrue(screenText(screen), screenText(screen).startsWith("To\nYou\nAbout\nAmy\n"));
        assertEquals(View.GONE, screen.findViewById(R.id.rlReply).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llReplyOptions).getVisibility());
        // A thread whose pupils have all left the account names them instead.
        screen = open("Bob's lunch");
        assertEquals(View.GONE, screen.findViewById(R.id.rlReply).getVisibility());
        assertEquals("You can't reply to this conversation because Bob Pond is no longer on your account.",
                text(screen, R.id.tvRemovedText));

        // Report ill: a thread about one child reports that child; any other asks who for. The thread closes.
        screen = open("Trip");
        screen.findViewById(R.id.tvIll).performClick();
        assertEquals(ReportSickActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("Amy Pond", screen.app.state.getActivePerson().fullName);
        assertTrue(screen.isFinishing());
        screen = open("Parking");
        screen.findViewById(R.id.tvIll).performClick();
        assertEquals(WhoReportForActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    static byte[] file(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + i / 251);
        return bytes;
    }

    /** The laid-out row of the attachment with the given name (waiting for it). */
    static View attachmentRow(ThreadContentActivity screen, String name) {
        View[] row = new View[1];
        waitUntil(() -> (row[0] = child(messageList(screen), name)) != null);
        return row[0];
    }

    /** Another app on the phone, with an activity for the action and type. */
    static void addActivity(String name, String action, String type) throws Exception {
        ComponentName app = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        packages.addIntentFilterForActivity(app, filter);
    }

    private List<String> deviceLogs() {
        List<String> logs = new ArrayList<>();
        for (JsonObject log : server.stored("deviceLogs")) if (account.equals(log.has("accountId") ? log.get("accountId").getAsString() : null)) logs.add(log.get("data").getAsString());
        return logs;
    }

    @Test
    public void attachmentIsDownloadedAndOpenedOrOfferedByEmail() throws Exception {
        signedInParent();
        byte[] pdf = file(40000);
        String thread = thread("2", "Trip");
        server.schoolMessage(thread, "The form", "Consent form.pdf", pdf);
        server.schoolMessage(thread, "The plan", "plan.docx", file(3000));
        addActivity("viewer", Intent.ACTION_VIEW, "application/pdf");
        ThreadContentActivity screen = open("Trip");

        View row = attachmentRow(screen, "Consent form.pdf");
        // (The JVM's DecimalFormat, unlike Android's, shows the "@@" of the size pattern as text.)
        assertTrue(shownText(row), shownText(row).matches("(?s).*Consent form.pdf\n(@@)?40 kB pdf — Tap to download\n"));
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.pbFileDownload).getVisibility());
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted(screen)) != null);
        // The viewer gets the file through the FileProvider, named after the attachment.
        Intent view = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://org.galtafen.app.fileprovider/files/Consent%20form.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File copy = new File(app().getCacheDir(), "files/Consent form.pdf");
        assertTrue(Arrays.equals(pdf, Files.readAllBytes(copy.toPath())));
        waitUntil(() -> shownText(attachmentRow(screen, "Consent form.pdf")).contains("Tap to open"));
        assertEquals(View.GONE, attachmentRow(screen, "Consent form.pdf").findViewById(R.id.pbFileDownload).getVisibility());

        // No app for the file: it is offered by email, where an email app is found ...
        addActivity("mail", Intent.ACTION_SEND, "message/rfc822");
        attachmentRow(screen, "plan.docx").performClick();
        waitUntil(() -> dialogText().startsWith("File not supported!"));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> (started[0] = nextStarted(screen)) != null);
        Intent mail = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("content://org.galtafen.app.fileprovider/files/plan.docx", String.valueOf(mail.getParcelableExtra(Intent.EXTRA_STREAM)));
        // ... else the user is told it can't be opened. Both cases reach the device log.
        shadowOf(app().getPackageManager()).removeActivity(new ComponentName("org.example.mail", "org.example.mail.Main"));
        attachmentRow(screen, "plan.docx").performClick();
        waitUntil(() -> dialogText().contains("there’s no app on your device which can open this file.\n"));
        waitUntil(() -> deviceLogs().size() == 2);
        assertTrue(deviceLogs().get(0), deviceLogs().get(0).contains("user chose to email the file"));
        assertTrue(deviceLogs().get(1), deviceLogs().get(1).contains("and no app available to email"));
        // The copies handed out go with the downloads at sign-out.
        app().logout(null);
        waitUntil(() -> !copy.exists());
    }

    @Test
    public void downloadResumesAPartFileAndTellsOfAFailure() throws Exception {
        signedInParent();
        byte[] pdf = file(40000);
        String thread = thread("2", "Trip");
        server.schoolMessage(thread, "The form", "form.pdf", pdf);
        addActivity("viewer", Intent.ACTION_VIEW, "application/pdf");
        ThreadContentActivity screen = open("Trip");
        File download = AppUtils.getDownloadedFile(items(screen).get(0).attachment.url);
        Path part = download.toPath();

        // A part left by an earlier try is completed from where it ends, whether the server sends just the rest
        // or, not serving ranges, the whole file again.
        for (boolean ranges : new boolean[] {true, false}) {
            Files.write(part, Arrays.copyOf(pdf, 10000));
            server.setRanges(ranges);
            try {
                attachmentRow(screen, "form.pdf").performClick();
                waitUntil(() -> nextStarted(screen) != null);
            } finally {
                server.setRanges(true);
            }
            assertTrue(Arrays.equals(pdf, Files.readAllBytes(part)));
            download.delete();
        }

        // Out of reach after three tries: the user is told, and the server hears of it.
        String serverUrl = System.getProperty("galtafen.server");
        System.setProperty("galtafen.server", "http://127.0.0.1:9");
        try {
            attachmentRow(screen, "form.pdf").performClick();
            // the main looper is not run meanwhile, so the failure (and its device log) is handled once the server is back
            MessageAdapter adapter = (MessageAdapter) messageList(screen).getAdapter();
            long end = System.currentTimeMillis() + 10000;
            while (adapter.downloadTask.retries < 3) {
                assertTrue("three tries in 10 s", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } finally {
            System.setProperty("galtafen.server", serverUrl);
        }
        waitUntil(() -> dialogText().equals("Oops!\nSorry, something went wrong downloading the file. Please try again.\nOK\n"));
        waitUntil(() -> deviceLogs().size() == 1);
        assertTrue(deviceLogs().get(0), deviceLogs().get(0).startsWith("Download failed after 3 tries. Last error was java.net.ConnectException"));
        assertFalse(download.exists());
    }

    static RemoteMessage push(String inboxItemId, String content) {
        Bundle data = new Bundle();
        data.putString("inboxItemId", inboxItemId);
        data.putString("senderName", "Oakfield");
        data.putString("content", content);
        return new RemoteMessage(data);
    }

    @Test
    public void pushForTheOpenThreadShowsNoNotificationAndUpdatesIt() {
        signedInParent();
        String thread = thread("2", "Trip", "First");
        String other = thread("2", "Lunch", "Menu");
        ThreadContentActivity screen = open("Trip");
        SbFirebaseMessagingService service = Robolectric.setupService(SbFirebaseMessagingService.class);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        server.schoolMessage(thread, "Second", null, null);
        service.onMessageReceived(push(thread, "Second"));
        waitUntil(() -> texts(screen).contains("Second"));
        assertEquals(0, shadowOf(notifications).size());
        // A push for another thread is shown.
        server.schoolMessage(other, "Menu 2", null, null);
        service.onMessageReceived(push(other, "Menu 2"));
        waitUntil(() -> shadowOf(notifications).size() == 1);
        assertFalse(texts(screen).contains("Menu 2"));
    }

    static int resId(ImageView image) {
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void picturesLoadThroughTheAppsClientAndKeepTheirPlaceholderOtherwise() throws Exception {
        email = newEmail();
        account = newAccount(email);
        child = server.addChild(account, "Amy Pond", "101");
        elsewhere("api/user/account/facebook", "{\"accessToken\":\"fb-" + email + "\"}");
        signIn(email, PASSWORD);
        String thread = thread("2", "Trip", "First");
        server.schoolMessage(thread, "Photo", "class.png", Files.readAllBytes(Path.of("stubs/images/profile.png")));

        // The drawer: the user's Facebook picture; Amy has none, so her placeholder stays.
        InboxActivity inbox = launch(InboxActivity.class).get();
        ListView people = inbox.findViewById(R.id.lvMain);
        waitUntil(() -> people.getChildCount() == 3 && people.getChildAt(0).findViewById(R.id.ivImage) != null
                && resId(people.getChildAt(0).findViewById(R.id.ivImage)) != R.drawable.icon_user_150);
        settle();
        assertEquals(R.drawable.icon_dep_150, resId(people.getChildAt(1).findViewById(R.id.ivImage)));

        // The thread: the school's logo beside its messages, and the attachment's preview (which needs the session
        // cookie) in place of its placeholder icon.
        ThreadContentActivity screen = open("Trip");
        RecyclerView list = messageList(screen);
        waitUntil(() -> resId(child(list, "First").findViewById(R.id.ivImage)) != R.drawable.school_placeholder
                && child(list, "class.png").findViewById(R.id.tvPlaceholderIcon).getVisibility() == View.GONE);
        // Bound again (as on every change to the list), the preview comes from memory at once.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(View.GONE, child(list, "class.png").findViewById(R.id.tvPlaceholderIcon).getVisibility());
    }

}
