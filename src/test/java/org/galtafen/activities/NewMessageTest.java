/*
 * Drives the compose-message screen end to end against the test server: a message is built by
 * tapping rows in the school and subject lists, typing text and pressing send. The message the
 * server stored is then found by its text, and its thread id is checked against the thread the app
 * opens. Each test first signs in a fresh account that has one child added on the server. The
 * helpers pick, row and secondPane let the same form steps run on the full-screen activity and on
 * the fragment shown in the inbox's second pane on a wide layout.
 */
package org.galtafen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import app.inbox.ThreadContentFragment;

import org.galtafen.app.AppTestCase;
import org.galtafen.app.GaltafenApp;
import org.galtafen.app.R;
import org.galtafen.model.messages.Category;
import org.galtafen.model.messages.InboxItem;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class NewMessageTest extends AppTestCase {

    @Test
    public void sendOtherWritesToTheSchoolAndOpensTheNewThread() {
        String email = newEmail();
        String amy = server.addChild(newAccount(email), "Amy Pond", "101");
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        // The inbox's opening dialog must be gone before the floating button can be tapped.
        waitUntil(() -> dialogText().isEmpty());
        inbox.findViewById(R.id.fab).performClick();
        // Lets the delay after the floating button's tap pass, so the send-other button it offers
        // can be tapped.
        later(1000);
        inbox.findViewById(R.id.btnSendOther).performClick();
        // The screen is launched with the exact intent the inbox started, so it gets the same
        // extras a real start would.
        NewMessageActivity screen = launch(NewMessageActivity.class, waitForStart(inbox, NewMessageActivity.class)).get();

        View form = screen.getWindow().getDecorView();
        pick(form, R.id.rvSelectSchool, "Oakfield Primary School");
        pick(form, R.id.rvSelectSubject, "Amy Pond");
        ((EditText) screen.findViewById(R.id.etMessage)).setText("Amy has a dentist appointment at 2pm.");
        // A null colour filter marks the send icon as active, which needs a school, a subject and
        // some message text.
        assertNull(((ImageView) screen.findViewById(R.id.ivSend)).getColorFilter());
        screen.findViewById(R.id.ivSend).performClick();
        assertTrue(dialogText().contains("Sending message"));

        Intent thread = waitForStart(screen, ThreadContentActivity.class);
        // The message is found on the server by its text. Its threadId must equal the id of the
        // item passed to the thread screen as JSON under BUNDLE_NEW_ITEM, and that item must
        // relate to the child added above.
        JsonObject sent = sentMessage("Amy has a dentist appointment at 2pm.");
        InboxItem item = GaltafenApp.gson.fromJson(thread.getStringExtra("BUNDLE_NEW_ITEM"), InboxItem.class);
        assertEquals(sent.get("threadId").getAsString(), item.getItemId());
        assertEquals(amy, item.relatesTo.get(0).dependentId);
        // The compose screen finishes once the thread opens, so going back returns to the inbox
        // and not to the filled form.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newMessageChecksItsFields() {
        String email = newEmail();
        server.addChild(newAccount(email), "Amy Pond", "101");
        signIn(email, PASSWORD);
        // Trips & Events, marked here as an option too, comes last, so the message is written in it; the server refuses it.
        for (Category category : app().state.getMessageCategories()) if (category.id.equals("4")) category.isOption = true;
        NewMessageActivity screen = launch(NewMessageActivity.class).get();
        View form = screen.getWindow().getDecorView();
        ImageView send = screen.findViewById(R.id.ivSend);
        EditText subject = screen.findViewById(R.id.etAbout), message = screen.findViewById(R.id.etMessage);
        pick(form, R.id.rvSelectSchool, "Oakfield Primary School");
        // Choosing the free subject row shows the subject field rlAboutText, which the length
        // check below works on.
        pick(form, R.id.rvSelectSubject, "This is about something else");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlAboutText).getVisibility());

        // Not sendable yet, but nothing is marked before an edit.
        assertNotNull(send.getColorFilter());
        assertNull(subject.getError());
        assertNull(message.getError());
        // This text has 44 characters, four over the 40-character limit, so the error appears
        // while the user types and before any send.
        subject.setText("This subject line is longer than forty chars");
        assertEquals("Too long (40 chars max)!", subject.getError().toString());
        subject.setText("Parents evening");
        assertNull(subject.getError());
        // Text is typed and then cleared because the blank error appears only after an edit; an
        // untouched field shows nothing.
        message.setText("x");
        message.setText("");
        assertEquals("Mustn\u2019t be blank!", message.getError().toString());
        assertNotNull(send.getColorFilter());

        // Blank once trimmed: the server's check shows on the message field.
        message.setText("   ");
        // Three spaces count as text on the form, so send is enabled; the server trims the text
        // and refuses it.
        assertNull(send.getColorFilter());
        send.performClick();
        waitUntil(() -> dialogText().isEmpty());
        assertEquals("Mustn\u2019t be blank!", message.getError().toString());
        // nextStarted returning null shows that no thread screen was started after a refusal.
        assertNull(nextStarted(screen));
        // A refusal that names no field of the form.
        message.setText("Is the meeting at six?");
        send.performClick();
        // The server refuses the message in the category marked above, and because that refusal
        // names no form field it shows as a general error dialog.
        waitUntil(() -> dialogText().contains("Oops!"));
        assertNull(nextStarted(screen));

        // Without a category to write in, the screen says so and closes.
        for (Category category : app().state.getMessageCategories()) category.isOption = false;
        NewMessageActivity none = launch(NewMessageActivity.class).get();
        assertTrue(dialogText().contains("Oops!"));
        assertTrue(none.isFinishing());
    }

    @Test
    @Config(qualifiers = "w960dp-h600dp")
    public void inTwoPanesTheNewThreadOpensBesideTheList() {
        // The w960dp-h600dp qualifier gives the wide two-pane layout, in which the inbox hides its
        // floating button and offers send-other from the menu.
        String email = newEmail();
        String amy = server.addChild(newAccount(email), "Amy Pond", "101");
        // One school thread with one message gives the inbox list exactly one row, which the later
        // count of 2 builds on.
        String trip = server.schoolThread("101", amy, "4", "Trip to the zoo");
        server.schoolMessage(trip, "Bring a packed lunch", null, null);
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        RecyclerView list = inbox.findViewById(R.id.rvInbox);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, inbox.findViewById(R.id.fab).getVisibility());

        // A tapped thread shows beside the list, and no screen is started.
        list.getChildAt(0).performClick();
        assertEquals(trip, ((ThreadContentFragment) secondPane(inbox)).inboxItem.getItemId());
        // The thread's content loads after the pane appears, so the wait checks for both the
        // subject block and the message text.
        waitUntil(() -> shownText(secondPane(inbox).getView()).contains("Subject\nTrip to the zoo\n") && shownText(secondPane(inbox).getView()).contains("Bring a packed lunch"));
        assertNull(nextStarted(inbox));

        shadowOf(inbox).clickMenuItem(R.id.menu_send_other);
        waitUntil(() -> secondPane(inbox) instanceof app.inbox.NewMessageFragment);
        View form = secondPane(inbox).getView();
        pick(form, R.id.rvSelectSchool, "Oakfield Primary School");
        pick(form, R.id.rvSelectSubject, "Amy Pond");
        ((EditText) form.findViewById(R.id.etMessage)).setText("Can Amy leave early on Friday?");
        form.findViewById(R.id.ivSend).performClick();

        // After sending, the pane switches back to a thread view and the list grows from 1 row to
        // 2 with the new thread.
        waitUntil(() -> secondPane(inbox) instanceof ThreadContentFragment && list.getAdapter().getItemCount() == 2);
        String newThread = sentMessage("Can Amy leave early on Friday?").get("threadId").getAsString();
        // The pane must show the thread the server created for this text, not the thread tapped
        // earlier.
        waitUntil(() -> newThread.equals(((ThreadContentFragment) secondPane(inbox)).inboxItem.getItemId()));
    }

    /**
     * Returns the fragment held in second_pane_root; FragmentManager gives null when that
     * container holds nothing.
     */
    static Fragment secondPane(InboxActivity inbox) {
        return inbox.getSupportFragmentManager().findFragmentById(R.id.second_pane_root);
    }

    /** Taps the row of the list that shows the text. */
    static void pick(View form, int listId, String text) {
        RecyclerView list = form.findViewById(listId);
        // The rows are bound asynchronously, so the wait lasts until a row with the exact label
        // has been laid out.
        waitUntil(() -> row(list, text) != null);
        row(list, text).performClick();
    }

    /**
     * Looks only at the list's attached child views, so a row scrolled out of view is not found.
     * The label must match exactly, and when no row matches it returns null.
     */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tvText);
            if (label != null && text.equals(label.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    static JsonObject sentMessage(String text) {
        // Returns the first stored message whose content.text equals the given text. When there is
        // no match it throws AssertionError, so the test fails and names the missing text.
        for (JsonObject m : server.stored("messages")) if (text.equals(m.getAsJsonObject("content").get("text").getAsString())) return m;
        throw new AssertionError("not sent: " + text);
    }
}
