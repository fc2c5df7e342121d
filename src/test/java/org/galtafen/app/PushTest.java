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

import org.galtafen.activities.SplashActivity;
import org.galtafen.activities.ThreadContentActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestCase {

    /** Firebase delivers a message to the app's service, off the main thread. */
    static void receive(String... keysAndValues) throws Exception {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        SbFirebaseMessagingService service = Robolectric.setupService(SbFirebaseMessagingService.class);
        Thread delivery = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        delivery.start();
        delivery.join(20000);
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageShowsANotificationThatOpensTheThread() throws Exception {
        List<String> changed = new ArrayList<>();
        app().cache.listeners.add(changed::add);
        receive("inboxItemId", "5001", "senderName", "Oakfield Primary", "content", "Trip tomorrow", "numFiles", "2",
                "previewUrl", "https://messaging.example/images/logo-oakfield.png", "badgeNumber", "3");

        Notification n = notifications().get(0);
        assertEquals("1", n.getChannelId());
        assertEquals("Oakfield Primary", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Trip tomorrow [2 attachments]", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(n.extras.get(Notification.EXTRA_PICTURE) != null || n.extras.get(Notification.EXTRA_PICTURE_ICON) != null);
        assertEquals(3, n.number);
        waitUntil(() -> changed.contains("5001"));

        // the user taps it: the splash keeps the item for the inbox, which opens it after sign-in
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        launch(SplashActivity.class, tap);
        assertEquals("5001", app().pendingMessageId);
    }

    @Test
    public void noNotificationForTheThreadOnScreenAndAPlainOneWithoutAThread() throws Exception {
        String email = newEmail();
        String child = server.addChild(newAccount(email), "Amy Williams", "101");
        String thread = server.schoolThread("101", child, "2", "Sports day");
        server.schoolMessage(thread, "Bring trainers", null, null);
        signIn(email, PASSWORD);
        String item = "{\"id\":\"" + thread + "\",\"categoryId\":\"2\",\"subject\":\"Sports day\","
                + "\"category\":{\"id\":\"2\",\"name\":\"Conversation\",\"colourRGB\":\"1E88E5\"}}";
        launch(ThreadContentActivity.class, new Intent(app(), ThreadContentActivity.class).putExtra("BUNDLE_NEW_ITEM", item));

        receive("inboxItemId", thread, "senderName", "Oakfield Primary", "content", "And a drink");
        assertTrue(notifications().isEmpty());

        receive("content", "School is closed tomorrow");
        Notification n = notifications().get(0);
        assertEquals("Example App", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("School is closed tomorrow", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
