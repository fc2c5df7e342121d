/*
 * Robolectric tests that drive the inbox screen against the test server that AppTestCase provides.
 * Each test builds an account, and sometimes children and school threads, on the server, signs in,
 * launches InboxActivity and waits on what the screen shows: rows, dialogs, badge broadcasts and
 * the activities it starts. The helpers at the end read that state: how often InboxFragment's
 * loading dialog was shown, the tooltip attached to the window's decor view, and the badge count
 * from the latest broadcast. listenForBadge registers a launcher and badge receivers in the
 * package manager, and the badge tests call it before launching the inbox.
 */
package org.galtafen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.galtafen.activities.AddChildActivity;
import org.galtafen.activities.InboxActivity;
import org.galtafen.activities.NewMessageActivity;
import org.galtafen.activities.ReportSickActivity;
import org.galtafen.activities.ThreadContentActivity;
import org.galtafen.activities.WhoReportForActivity;
import org.galtafen.app.AppTestCase;
import org.galtafen.app.GaltafenApp;
import org.galtafen.app.R;
import org.galtafen.model.messages.InboxItem;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tooltip.TooltipView;

public class InboxTest extends AppTestCase {

    @Test
    public void inboxShowsThreadsUnreadAndOpensOne() {
        String email = newEmail();
        // addChild returns the child's id, which schoolThread takes as the thread's recipient;
        // schoolThread returns the thread id, which schoolMessage and the later assertions use.
        String amy = server.addChild(newAccount(email), "Amy Pond", "101");
        String trip = server.schoolThread("101", amy, "4", "Trip to the zoo");
        server.schoolMessage(trip, "Bring a packed lunch", null, null);
        signIn(email, PASSWORD);
        listenForBadge();

        InboxActivity inbox = launch(InboxActivity.class).get();
        RecyclerView list = inbox.findViewById(R.id.rvInbox);
        // The list fills asynchronously, so the test waits for its single row instead of asserting
        // right after launch.
        waitUntil(() -> list.getChildCount() == 1);
        // The first fetch shows the loading dialog exactly once.
        assertEquals(1, loadingShown(inbox));
        assertEquals("", dialogText());
        View row = list.getChildAt(0);
        assertEquals("Trip to the zoo", text(row, R.id.tvThreadSubject));
        assertEquals("Bring a packed lunch", text(row, R.id.tvThreadExcerpt));
        // An unread thread shows the blob and a bold subject; the badge counts this one unread
        // thread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivUnreadBlob).getVisibility());
        assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.tvThreadSubject)).getTypeface().getStyle());
        assertEquals(1, badge());

        row.performClick();
        Intent thread = waitForStart(inbox, ThreadContentActivity.class);
        // The opened thread travels as an InboxItem serialised to JSON with the app's Gson under
        // BUNDLE_NEW_ITEM, so the test decodes it the same way to compare ids.
        assertEquals(trip, GaltafenApp.gson.fromJson(thread.getStringExtra("BUNDLE_NEW_ITEM"), InboxItem.class).getItemId());
        // Opening the thread marks it read, and the row drops its blob without a reload by the
        // test.
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.ivUnreadBlob).getVisibility() == View.GONE);
    }

    @Test
    public void inboxPagesBackAtTheEndOfTheList() {
        String email = newEmail();
        String amy = server.addChild(newAccount(email), "Amy Pond", "101");
        // This creates 17 threads with one message each, subjects "News 1" to "News 17".
        for (int i = 1; i <= 17; i++) server.schoolMessage(server.schoolThread("101", amy, "3", "News " + i), "Issue " + i, null, null);
        signIn(email, PASSWORD);

        InboxActivity inbox = launch(InboxActivity.class).get();
        RecyclerView list = inbox.findViewById(R.id.rvInbox);
        // The first page holds 15 of the 17 threads; scrolling far past the end asks for the next
        // page, which brings the remaining 2 (15 + 2 = 17).
        waitUntil(() -> list.getAdapter().getItemCount() == 15);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 17);
        // Paging does not show the loading dialog again, so the count stays at 1.
        assertEquals(1, loadingShown(inbox));
        list.scrollBy(0, 100000);
        // "News 1", created first, sits last, so this asserts the list runs from the newest thread
        // to the oldest.
        assertEquals("News 1", text(list.getChildAt(list.getChildCount() - 1), R.id.tvThreadSubject));
    }

    @Test
    public void inboxFollowsChangesByPollAndByPush() {
        String email = newEmail();
        String amy = server.addChild(newAccount(email), "Amy Pond", "101");
        String trip = server.schoolThread("101", amy, "4", "Trip to the zoo");
        server.schoolMessage(trip, "Bring a packed lunch", null, null);
        signIn(email, PASSWORD);
        listenForBadge();
        ActivityController<InboxActivity> screen = launch(InboxActivity.class);
        InboxActivity inbox = screen.get();
        RecyclerView list = inbox.findViewById(R.id.rvInbox);
        waitUntil(() -> list.getChildCount() == 1);

        // A new thread: the poll every 15 s brings it in (201) with the unread count (250).
        String news = server.schoolThread("101", amy, "3", "Spring newsletter");
        server.schoolMessage(news, "Term dates inside", null, null);
        // Without time passing, the new thread stays off the list, which shows the inbox does not
        // pick it up before the poll.
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        later(15000);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Spring newsletter", text(list.getChildAt(0), R.id.tvThreadSubject));
        // Both threads are now unread, so the badge reads 2.
        assertEquals(2, badge());

        // A push for the trip: the messaging service tells the inbox, which fetches the changes at once.
        server.schoolMessage(trip, "Coats please", null, null);
        // The push carries the thread id, sender and text as data keys; setupService creates the
        // service so onMessageReceived can be called directly with a RemoteMessage built from that
        // bundle.
        android.os.Bundle push = new android.os.Bundle();
        push.putString("inboxItemId", trip);
        push.putString("senderName", "Oakfield Primary School");
        push.putString("content", "Coats please");
        org.robolectric.Robolectric.setupService(org.galtafen.app.SbFirebaseMessagingService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(push));
        // The trip thread, with its newest message, is now in the top row.
        waitUntil(() -> "Coats please".equals(text(list.getChildAt(0), R.id.tvThreadExcerpt)));

        // The newsletter is read on another device (211).
        otherDevice(email, "GET", "api/messages?itemid=" + news + "&n=15", null);
        // Adding the id to app().inboxChanges is what makes the inbox refetch that thread, as the
        // wait below shows.
        app().inboxChanges.add(news);
        waitUntil(() -> list.getChildAt(1).findViewById(R.id.ivUnreadBlob).getVisibility() == View.GONE);
        assertEquals(2, badge());

        // Closed, the inbox and its parts hear no more of the changes.
        List<Object> closed = new ArrayList<>(inbox.getSupportFragmentManager().getFragments());
        closed.add(inbox);
        screen.pause().stop().destroy();
        // The private listeners field of app().state is read by reflection to check that each
        // collected part unregistered itself.
        List<?> listeners = ReflectionHelpers.getField(app().state, "listeners");
        for (Object part : closed) assertFalse(listeners.contains(part));
    }

    @Test
    public void withoutChildrenTheInboxOffersToAddOne() {
        String email = newEmail();
        newAccount(email);
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        // An empty dialog text here marks the end of the first load.
        waitUntil(() -> dialogText().isEmpty());

        assertEquals(View.VISIBLE, inbox.findViewById(R.id.llNoMessages).getVisibility());
        assertEquals("Messages to and from your child\u2019s school will appear here.", text(inbox.getWindow().getDecorView(), R.id.tvNoMessages));
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.llAddChld).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.fab).getVisibility());
        // Two seconds is longer than the one second after which the tooltip shows when there is a
        // child, so its absence means no tooltip is shown without children.
        later(2000);
        assertNull(tooltip(inbox));

        inbox.findViewById(R.id.llAddChld).findViewById(R.id.btnAddChild).performClick();
        waitForStart(inbox, AddChildActivity.class);
    }

    @Test
    public void floatingButtonSheetReportsAbsenceAndHides() {
        String email = newEmail();
        String account = newAccount(email);
        server.addChild(account, "Amy Pond", "103");   // Riverside: no messages
        server.addChild(account, "Rory Pond", "104");  // Hillcrest: blocked
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        waitUntil(() -> dialogText().isEmpty());
        View fab = inbox.findViewById(R.id.fab), sheet = inbox.findViewById(R.id.fab_sheet), overlay = inbox.findViewById(R.id.overlay);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The sheet starts INVISIBLE rather than GONE, and it returns to INVISIBLE each time it
        // hides.
        assertEquals(View.INVISIBLE, sheet.getVisibility());

        fab.performClick();
        // One second passes before checking, so that the sheet has finished opening.
        later(1000);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.btnReportAbsence).getVisibility());
        // Neither child's school takes messages, so only the absence button is offered.
        assertEquals(View.GONE, inbox.findViewById(R.id.btnSendOther).getVisibility());

        // Back hides the sheet and stays in the inbox.
        inbox.onBackPressed();
        later(2000);
        assertEquals(View.INVISIBLE, sheet.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertFalse(inbox.isFinishing());

        // So does a tap outside it.
        fab.performClick();
        later(1000);
        // obtain(downTime 0, eventTime 0, ACTION_DOWN, x 5, y 5, metaState 0) is a single touch
        // near the overlay's corner.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        later(2000);
        assertEquals(View.INVISIBLE, sheet.getVisibility());

        fab.performClick();
        later(1000);
        inbox.findViewById(R.id.btnReportAbsence).performClick();
        // With two children the app first asks who the report is for; with one child the next test
        // goes straight to ReportSickActivity.
        waitForStart(inbox, WhoReportForActivity.class);

        // Opened without a school that takes messages, the new message screen says so and closes.
        NewMessageActivity newMessage = launch(NewMessageActivity.class).get();
        settle();
        assertEquals("No schools available to send a message to", ShadowToast.getTextOfLatestToast());
        assertTrue(newMessage.isFinishing());
    }

    @Test
    public void reportAbsenceForTheOnlyChildAndTheTooltipShowsOnce() {
        String email = newEmail();
        String amy = server.addChild(newAccount(email), "Amy Pond", "101");
        signIn(email, PASSWORD);
        InboxActivity inbox = launch(InboxActivity.class).get();
        waitUntil(() -> dialogText().isEmpty());

        // One second after loading, the tooltip is attached to the window and anchored to the
        // floating button.
        later(1000);
        TooltipView tip = tooltip(inbox);
        assertEquals("Tap here to report an absence or send a message", tip.bubble.getText().toString());
        assertEquals(inbox.findViewById(R.id.fab), tip.builder.anchorView);
        tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle();
        assertNull(tooltip(inbox));
        // Dismissing the tooltip stores shownReportToolTip, and that stored flag is what keeps it
        // away on the later launch.
        assertTrue(app().prefsStore.prefs.getBoolean("shownReportToolTip", false));

        inbox.findViewById(R.id.fab).performClick();
        later(1000);
        // School 101 takes messages, so the send button shows here, unlike for the schools in the
        // previous test.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.btnSendOther).getVisibility());
        inbox.findViewById(R.id.btnReportAbsence).performClick();
        waitForStart(inbox, ReportSickActivity.class);
        // Reporting for the only child makes that child the active person without asking.
        assertEquals(amy, app().state.getActivePerson().getId());

        InboxActivity again = launch(InboxActivity.class).get();
        later(2000);
        // Even after two seconds the new inbox shows no tooltip, because the preference is already
        // set.
        assertNull(tooltip(again));
    }

    // Helpers

    /** How often the inbox showed its "Loading…" dialog. */
    static int loadingShown(InboxActivity inbox) {
        // This reads the loadingDialog field of the InboxFragment held in frag_conversations.
        android.app.Dialog loading = ((InboxFragment) inbox.getSupportFragmentManager().findFragmentById(R.id.frag_conversations)).loadingDialog;
        // The dialog's text confirms that this dialog is the loading one before its showings are
        // counted.
        assertTrue(shownText(loading.getWindow().getDecorView()).contains("Loading…"));
        // ShadowDialog records every show, so the number of times this same dialog appears in that
        // record is the number of times it was shown.
        return java.util.Collections.frequency(org.robolectric.shadows.ShadowDialog.getShownDialogs(), loading);
    }

    static TooltipView tooltip(InboxActivity inbox) {
        ViewGroup decor = (ViewGroup) inbox.getWindow().getDecorView();
        // Only the decor view's direct children are searched, and null is returned when none of
        // them is a TooltipView.
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof TooltipView) return (TooltipView) decor.getChildAt(i);
        return null;
    }

    /** A launcher that shows badges: ShortcutBadger's default broadcast reaches it. */
    static void listenForBadge() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "org.example.launcher";
        home.activityInfo.name = "Home";
        // A home activity has to resolve for CATEGORY_HOME, and the same ActivityInfo is then
        // registered as the receiver for both badge actions.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = home.activityInfo;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), receiver);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"), receiver);
    }

    /** The count of the last badge broadcast, or -1. */
    static int badge() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Walking back from the newest broadcast makes the latest count win; -1 means no broadcast
        // carried badge_count.
        for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i).hasExtra("badge_count")) return sent.get(i).getIntExtra("badge_count", -1);
        return -1;
    }
}
