package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The notification channel the push messages use (id "1", as SbFirebaseMessagingService posts to).
 * API 26 and later.
 */
public final class NotificationChannels {

	private NotificationChannels() {
	}

	public static NotificationChannel create() {
		return new NotificationChannel("1", "Messages", NotificationManager.IMPORTANCE_DEFAULT);
	}

	public static void configure(NotificationChannel channel) {
		channel.setDescription("New messages from schools");
	}

	public static void complete(NotificationChannel channel) {
		channel.enableLights(true);
	}
}
