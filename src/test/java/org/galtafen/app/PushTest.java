/*
 * Follows push messages from delivery to the screen they open. receive builds the data bundle
 * Firebase would deliver and hands it to the messaging service on a thread of its own.
 * notification() returns the single notification posted. The test checks a thread message's
 * notification fields and the inbox-change listener. It then follows the tap through splash and
 * inbox to the thread, and finally sends a message with no thread.
 */
package org.galtafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.galtafen.activities.InboxActivity;
import org.galtafen.activities.SplashActivity;
import org.galtafen.activities.ThreadContentActivity;
import org.galtafen.model.messages.InboxItem;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestCase {

    /** Firebase delivers a message to the app's service, off the main thread. */
    static void receive(String... keysAndValues) throws Exception {
        Bundle data = new Bundle();
        // Arguments alternate key, value; an odd count runs past the array's end.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        SbFirebaseMessagingService service = Robolectric.setupService(SbFirebaseMessagingService.class);
        // The service is called off the main thread as Firebase does; join gives up after 20 s, so
        // a delivery still running then leaves no notification for the checks.
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        delivery.start();
        delivery.join(20000);
    }

    static Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one is required, so after the second message the first must no longer be listed.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * A message shows a notification (text, picture, badge); tapping it opens the thread once the inbox has loaded.
     * A message without a thread shows a plain one. (None for the thread on screen: ThreadTest.)
     */
    @Test
    public void aMessageShowsANotificationThatOpensTheThread() throws Exception {
        String email = newEmail();
        String amy = server.addChild(newAccount(email), "Amy Pond", "101");
        String trip = server.schoolThread("101", amy, "4", "Trip to the zoo");
        server.schoolMessage(trip, "Bring a packed lunch", null, null);
        signIn(email, PASSWORD);
        List<String> changed = new ArrayList<>();
        // Collects each item id the app reports as changed.
        app().inboxChanges.listeners.add(changed::add);
        receive("inboxItemId", trip, "senderName", "Oakfield Primary", "content", "Trip tomorrow", "numFiles", "2",
                "previewUrl", "https://messaging.example/images/logo-oakfield.png", "badgeNumber", "3");

        Notification n = notification();
        assertEquals("1", n.getChannelId());
        assertEquals("Oakfield Primary", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // numFiles "2" adds " [2 attachments]" after the content.
        assertEquals("Trip tomorrow [2 attachments]", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The preview may be shown as the large picture or as the picture icon; either passes.
        assertTrue(n.extras.get(Notification.EXTRA_PICTURE) != null || n.extras.get(Notification.EXTRA_PICTURE_ICON) != null);
        // badgeNumber "3" becomes the notification's number.
        assertEquals(3, n.number);
        waitUntil(() -> changed.contains(trip));

        // the user taps it: the splash keeps the item for the inbox, which opens it after its load
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The splash is launched with the tap's intent and hands the item on to the inbox it
        // starts.
        Intent next = waitForStart(launch(SplashActivity.class, tap).get(), InboxActivity.class);
        InboxActivity inbox = launch(InboxActivity.class, next).get();
        // The inbox opens the thread only after its load, so this waits for that start.
        Intent thread = waitForStart(inbox, ThreadContentActivity.class);
        // The item reaches the thread screen as JSON in BUNDLE_NEW_ITEM.
        assertEquals(trip, GaltafenApp.gson.fromJson(thread.getStringExtra("BUNDLE_NEW_ITEM"), InboxItem.class).getItemId());

        receive("content", "School is closed tomorrow");
        n = notification();
        // Without a sender the title is the app's name.
        assertEquals("Example App", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("School is closed tomorrow", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
