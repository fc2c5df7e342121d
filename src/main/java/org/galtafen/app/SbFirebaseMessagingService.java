/*
 * Turns incoming push messages and token refreshes into notifications and token uploads. Payloads
 * without an inboxItemId become a plain text notification; those with one are recorded in the
 * app's inboxChanges and shown through showNotification unless that item is the app's
 * lastInboxItemId while the app is active. Both paths use channel "1" and notification id 1, so
 * each new one replaces the previous, and a tap opens SplashActivity, carrying the inbox item id
 * when there is one. New tokens go to SendTokenTask on the thread pool.
 */
package org.galtafen.app;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;


import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.bumptech.glide.request.FutureTarget;

import app.data.ImageManager;

import me.leolin.shortcutbadger.ShortcutBadger;

import push.SendTokenTask;

import com.google.firebase.messaging.RemoteMessage;

import org.galtafen.activities.SplashActivity;

import java.util.Map;

public class SbFirebaseMessagingService extends FirebaseMessagingService {
	@Override
	public final void onMessageReceived(RemoteMessage message) {
		// Only the payload's String fields: transport keys ("google.*", "gcm.*", from, message_type,
		// collapse_key) are not in the data map.
		Map info = message.getData();
		// Raw Map, so each value is cast to String; a missing key gives null.
		String inboxItemId = (String) info.getOrDefault("inboxItemId", null);
		if (inboxItemId == null) {
			// Notification without an inbox item
			PendingIntent contentIntent = createPendingIntent(null);
			String senderName = (String) info.getOrDefault("senderName", null);
			if (senderName == null) {
				senderName = "Example App";
			}
			String conversationContent = (String) info.getOrDefault("content", null);
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			// bigText shows the full content when expanded; the content may be null.
			bigTextStyle.bigText(conversationContent);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
			builder.setSmallIcon(R.drawable.ic_status_bar);
			builder.setContentTitle(senderName);
			builder.setStyle(bigTextStyle);
			builder.setContentText(conversationContent);
			builder.setTicker(senderName + ": " + conversationContent);
			builder.setAutoCancel(true);
			builder.setColor(getResources().getColor(R.color.sHeaderBackground));
			// Default sound, vibration and lights.
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setContentIntent(contentIntent);

			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Same fixed id as showNotification, so any earlier notification is replaced.
			notificationManager.notify(1, builder.build());
		}
		// Some inbox item
		else {
			// Suppression needs the app's fields; without GaltafenApp the notification is always
			// shown.
			if (getApplicationContext() instanceof GaltafenApp) {
				GaltafenApp app = (GaltafenApp) getApplicationContext();
				app.inboxChanges.add(inboxItemId);
				if (inboxItemId.equals(app.lastInboxItemId) && GaltafenApp.isActive) {
					// The item is already visible, so no notification is shown
				} else {
					showNotification(info);
				}
			} else {
				showNotification(info);
			}

		}
	}

	@Override
	public final void onNewToken(String token) {
		// The token is dropped unless the application context is GaltafenApp.
		if (!(getApplicationContext() instanceof GaltafenApp)) return;
		GaltafenApp app = (GaltafenApp) getApplicationContext();
		GaltafenApp.executeAsync(new SendTokenTask(this, app, token), new Void[0]);
	}

	/**
	 * Request code 0 with UPDATE_CURRENT reuses one PendingIntent, updated with the latest extras;
	 * ONE_SHOT lets it fire once. FLAG_IMMUTABLE exists from API level 23, hence the version
	 * check.
	 */
	public final PendingIntent createPendingIntent(String inboxItemId) {
		Intent notificationIntent = new Intent(this, SplashActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (inboxItemId != null) {
			notificationIntent.putExtra("inboxItemId", inboxItemId);
		}
		return PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
				: PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Sets the launcher badge and builds the text; when previewUrl is present it blocks on a Glide
	 * bitmap load to switch to a picture style, relying on push callbacks running off the main
	 * thread. Any load failure keeps the text style.
	 */
	public final void showNotification(Map info) {
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = createPendingIntent((String) info.getOrDefault("inboxItemId", null));
		int badgeNumber = 0;
		try {
			if (info.containsKey("badgeNumber")) {
				String badge = (String) info.getOrDefault("badgeNumber", null);
				// A missing or non-numeric value leaves 0, which clears the badge below.
				badgeNumber = Integer.parseInt(badge);
			}
		} catch (NumberFormatException e) {
			// ignore
		}
		if (badgeNumber > 0) {
			ShortcutBadger.applyCount(this, badgeNumber);
		} else {
			ShortcutBadger.applyCount(this, 0);
		}
		String conversationContent = (String) info.getOrDefault("content", null);
		String numFiles = (String) info.getOrDefault("numFiles", null);
		String previewUrl = (String) info.getOrDefault("previewUrl", null);
		String summaryText = conversationContent;
		// Example: numFiles "1" appends " [1 attachment]", "3" appends " [3 attachments]";
		// summaryText keeps the text without the suffix.
		if (numFiles != null) {
			conversationContent += " [" + numFiles + " attachment" + (numFiles.equals("1") ? "" : "s") + "]";
		}
		NotificationCompat.Style notificationStyle = new NotificationCompat.BigTextStyle();
		((NotificationCompat.BigTextStyle) notificationStyle).bigText(conversationContent);
		if (previewUrl != null) {
			try {
				RequestBuilder requestBuilder = ((ImageManager) Glide.with(this))
						.asBitmap().load(previewUrl);
				// submit() starts the load and get() waits for the finished bitmap.
				FutureTarget future = requestBuilder.submit();
				Bitmap bitmap = (Bitmap) future.get();
				// A single attachment is described by the picture itself
				if (numFiles == null || !numFiles.equals("1")) {
					summaryText = conversationContent;
				}
				try {
					NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
					pictureStyle.setBigContentTitle(
							(CharSequence) info.getOrDefault("senderName", null));
					// With one file the summary is the bare content; otherwise it carries the
					// attachment suffix.
					pictureStyle.setSummaryText(summaryText);
					pictureStyle.bigPicture(bitmap);
					// The collapsed text then matches the picture's summary.
					conversationContent = summaryText;
					notificationStyle = pictureStyle;
				} catch (Exception e) {
					conversationContent = summaryText;
				}
			} catch (Exception e) {
				// The preview image could not be loaded, keep the text style
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
		builder.setSmallIcon(R.drawable.ic_status_bar);
		builder.setContentTitle((CharSequence) info.getOrDefault("senderName", null));
		builder.setStyle(notificationStyle);
		builder.setContentText(conversationContent);
		builder.setTicker(
				(CharSequence) info.getOrDefault("senderName", null) + ": " + info.getOrDefault("content", null));
		builder.setAutoCancel(true);
		builder.setColor(getResources().getColor(R.color.sHeaderBackground));
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setContentIntent(contentIntent);
		// The count is shown only when it is above 1.
		if (badgeNumber > 1) {
			builder.setNumber(badgeNumber);
		}

		notificationManager.notify(1, builder.build());
	}
}
