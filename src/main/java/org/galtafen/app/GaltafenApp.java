package org.galtafen.app;

import ui.DialogClickListener;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.view.WindowManager;

import broadcast.LocalBroadcasts;

import app.data.ApiRequest;
import app.data.ApiTask;
import data.CookieStore;

import dialog.AppAlertDialog;

import app.tasks.CacheTask;
import tasks.ErrorDialogListener;
import app.tasks.MessageSendTask;
import app.tasks.ResultHandlerTask;

import account.BoundedCache;
import account.ParcelableState;
import account.Session;
import account.Sdk;
import account.Tracker;
import account.Tracking;

import lang.Checks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.sql.SqlTypesSupport;

import text.StringUtils;

import badge.Badges;

import config.ServerUrl;

import cookie.Cookie;

import remote.HttpClient;

import org.galtafen.activities.SplashActivity;
import org.galtafen.model.AbsencePostResponse;
import org.galtafen.model.CurrentReports;
import org.galtafen.model.DeviceLog;
import org.galtafen.model.DeviceRegistration;
import org.galtafen.model.HealthReport;
import org.galtafen.model.Person;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.messages.Message;
import org.galtafen.model.messages.MessageContent;
import org.galtafen.model.messages.MessageReply;
import org.galtafen.model.messages.MessageTypeDeserializer;
import org.galtafen.model.messages.SendSuccess;
import org.galtafen.model.questions.Question;
import org.galtafen.model.questions.QuestionsDeserializer;
import org.galtafen.model.questions.QuestionsPrompt;
import org.galtafen.utils.CustomTypeAdapter;

import common.DialogBuilder;

import prefs.PrefsStore;

import login.LoginSettings;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * Process-wide singleton holding session state, HTTP client, preferences and the shared Gson.
 * instance and gson are set in onCreate.
 */
public class GaltafenApp extends Application {
	public static GaltafenApp instance;
	public static Gson gson;
	/**
	 * Read by the messaging service to suppress notifications for the inbox item currently on
	 * screen.
	 */
	public static boolean isActive;
	public String lastInboxItemId = ""; // when it's visible we skip the notifications
	public boolean needsRefresh = false;
	public boolean loggedIn = true;
	public AbsencePostResponse.Status absenceStatus;
	public boolean hasUnread = false;
	public boolean hasPendingSync = false;
	public boolean reportsLoaded = false;
	public boolean cookiesReady = false;
	public QuestionsPrompt questionsPrompt;
	public AppAlertDialog alertDialog;
	public HttpClient httpClient;
	public boolean messagesLoaded = false;
	public boolean loggingOut = false;
	public PrefsStore prefsStore;
	/**
	 * The messaging service adds every received inboxItemId here.
	 */
	public final BoundedCache cache = new BoundedCache(7);
	public String pendingMessageId = null, pendingSenderId = null;
	public boolean busy;
	public GaltafenState state = null;
	public boolean updateRequired = false;
	public boolean registering = false;

	/**
	 * Runs the given AsyncTask on {@link AsyncTask#THREAD_POOL_EXECUTOR}.
	 *
	 * @param asyncTask AsyncTask object to execute
	 * @param params parameters passed to the task
	 */
	public static void executeAsync(AsyncTask asyncTask, Object... params) {
		// Unlike plain execute(), this executor lets tasks run in parallel.
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * state must already be set, which onCreate guarantees. Returns false after opening the splash
	 * screen when there is no login response.
	 */
	public final boolean redirectIfLoggedOut(Context context) {
		// Check if user is in logged in state
		if (state.getLoginResponse() == null) {
			final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.putExtra("switchToMain", false);
			context.startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * Only the first call builds the client; later calls do nothing. This must run after state is
	 * loaded.
	 */
	public final void initCookies() {
		if (httpClient == null) {
			// Initialize cookies before making any API requests
			httpClient = new HttpClient(getApplicationContext());

			// Insert cookies (from saved state) to httpClient
			String galtafen = state.getGaltafenCookie();
			if (galtafen != null && !galtafen.isEmpty()){
				// The stored string is ";"-separated entries of the form name:value:domain, e.g.
				// "sid:abc:service.example;x:y:service.example".
				String[] cookies = galtafen.split(";");
				HttpClient httpClient = this.httpClient;
				String domain = ServerUrl.baseUri().getHost();

				for (String cooky : cookies) {
					if (cooky != null && !cooky.isEmpty()){
						// Each cookie is stored as name:value:domain
						String[] parts = cooky.split(":");
						// Entries with fewer than three parts are skipped, and anything after the
						// third part is ignored.
						if (parts.length >= 3){
							String name = parts[0];
							Checks.checkNotNull(name, "name");
							// An untrimmed name or value, or an unrecognised domain, throws out of
							// initCookies instead of skipping the entry.
							if (!Checks.areEqual(StringUtils.trim(name).toString(), name)) {
								throw new IllegalArgumentException("name is not trimmed");
							}
							String value = parts[1];
							Checks.checkNotNull(value, "value");
							if (!Checks.areEqual(StringUtils.trim(value).toString(), value)) {
								throw new IllegalArgumentException("value is not trimmed");
							}
							String cookieDomain = parts[2];
							Checks.checkNotNull(cookieDomain, "domain");
							String canonicalDomain = Checks.canonicalHost(cookieDomain);
							if (canonicalDomain == null) {
								throw new IllegalArgumentException(Checks.withPrefix(cookieDomain, "unexpected domain: "));
							}
							Cookie cookie = new Cookie(name, value, 253402300799999L, canonicalDomain, "/",
									false, false, false, false);
							CookieStore cookieStore = (CookieStore) httpClient.cookieJar;
							ArrayList list = new ArrayList<>();
							list.add(cookie);
							// Keyed by the server host rather than the cookie's own domain. Each
							// entry replaces the list, so only the last well-formed entry stays.
							cookieStore.cookies.put(domain, list);
						}
					}
				}
			}
		}
	}

    /**
     * Searches better, then sick, then fine, and the first match wins. Returns null when there are
     * no reports or no match.
     */
    public final HealthReport findHealthReport(String personId) {
        CurrentReports reports = state.getCurrentReports();
        if (reports == null) {
            return null;
        }
        for (HealthReport healthReport : reports.better) {
            if (healthReport.getPersonId().equals(personId)) {
                return healthReport;
            }
        }
        for (HealthReport healthReport : reports.sick) {
            if (healthReport.getPersonId().equals(personId)) {
                return healthReport;
            }
        }
        for (HealthReport healthReport : reports.fine) {
            if (healthReport.getPersonId().equals(personId)) {
                return healthReport;
            }
        }
        return null;
    }

	public final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// False when there is no active network or it is not connected.
			return netInfo != null && netInfo.isConnected();
		}
		return false;
	}

	public final void logout(final String msgToShow) {
		// Early exit (already logging out)
		if (loggingOut) {
			return;
		}
		// This method does not clear the flag, so later calls return at once until something else
		// resets it.
		loggingOut = true;

		// The SDK must be initialised before LoginSettings and the tracking holders are used.
		if (!Sdk.isInitialized()) {
			Sdk.initialize(this);
		}
		LoginSettings loginSettings = LoginSettings.getInstance();
		Date defaultDate = Session.defaultDate;
		Tracker.holder.get().set(null, true);
		Parcelable.Creator<ParcelableState> creator = ParcelableState.CREATOR;
		Tracking.holder.get().set(null, true);

		SharedPreferences.Editor editor3 = loginSettings.preferences.edit();
		editor3.putBoolean("express_login_allowed", false);
		editor3.apply();
		// Stored flags, user, token and session are wiped so the next launch starts logged out.
		prefsStore.setStoredFlags(0);
		prefsStore.setStoredUser("");
		prefsStore.setStoredToken("");
		prefsStore.setStoredSession("");
		SharedPreferences.Editor editor4 = ((SharedPreferences) prefsStore.prefs).edit();
		editor4.putBoolean("shownReportToolTip", false);
		editor4.apply();
		((SharedPreferences) prefsStore.prefs).edit().commit();
		Badges.setCount(this, 0);
		try {
			Uri uri = Uri.parse("https://service.example/api/session/signout");
			ApiRequest request = new ApiRequest(uri, ServerResponse.class);
			new ResultHandlerTask(this, null, 3).execute(new ApiRequest[]{request});
		} catch (Exception ignored) {
			if (httpClient != null) {
				httpClient.clearCookies();
			}
		}
		needsRefresh = false;
		loggedIn = false;
		absenceStatus = null;
		pendingMessageId = null;
		hasUnread = false;
		hasPendingSync = false;
		// Create new app state
		state = new GaltafenState();
		// Delete existing state from file system
		deleteFile(APP_STATE_FILE_NAME);
		AsyncTask.execute(new CacheTask(this, 2));
		AsyncTask.execute(new CacheTask(this, 3));
		Intent intent = new Intent();
		intent.setAction("org.galtafen.app.ACTION_LOGOUT");
		// Lets open screens react to the logout before the splash screen replaces them.
		LocalBroadcasts.getInstance(getApplicationContext()).send(intent);
		Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
		// NEW_TASK is required when starting from the application context. CLEAR_TASK makes the
		// splash screen the only activity left.
		splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		splashIntent.putExtra("msgToShow", msgToShow);
		startActivity(splashIntent);
	}

	/**
	 * Blocks the caller: it may sleep up to 60 s and then waits for the request. It belongs off
	 * the main thread. Returns whether a registration id is known.
	 */
	public final boolean registerDevice() {
		// Wait up to a minute while another registration is in progress
		for (int i = 0; registering && i < 60; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		registering = true;
		String regId = prefsStore.getDeviceRegId();
		// MIN_VALUE marks a missing or wrongly typed version, which never equals 71 and so forces
		// re-registration.
		int regVersion = Integer.MIN_VALUE;
		try {
			regVersion = ((SharedPreferences) prefsStore.prefs).getInt("deviceRegVersion", Integer.MIN_VALUE);
		} catch (ClassCastException ignored) {
		}
		String oldPushToken = "";
		try {
			oldPushToken = ((SharedPreferences) prefsStore.devicePrefs).getString("deviceRegPushToken", "");
		} catch (ClassCastException ignored) {
		}
		String currentPushToken = "";
		try {
			currentPushToken = ((SharedPreferences) prefsStore.devicePrefs).getString("pushToken", "");
		} catch (ClassCastException ignored) {
		}
		String oldOsBuild = "";
		try {
			oldOsBuild = ((SharedPreferences) prefsStore.devicePrefs).getString("deviceRegOSBuild", "");
		} catch (ClassCastException ignored) {
		}
		String currentOsBuild = Build.VERSION.RELEASE;
		// Resend registration if required
		if (regId.isEmpty() || regVersion != 71
				|| !currentPushToken.equals(oldPushToken) || !oldOsBuild.equals(currentOsBuild)) {
			// Registration is repeated when there is no id, the stored version is not 71, or the
			// push token or OS release has changed.
			DeviceRegistration dr = new DeviceRegistration();
			dr.deviceRegId = regId;
			dr.pushInfo = currentPushToken;
			// An empty id or token is sent as null rather than "".
			if (regId.isEmpty()) {
				dr.deviceRegId = null;
			}
			if (dr.pushInfo.isEmpty()) {
				dr.pushInfo = null;
			}
			final Uri uri = Uri.parse("https://service.example/api/device/register");
			try {
				ApiRequest request = new ApiRequest(uri, DeviceRegistration.class, dr);
				request.shouldCache = false;
				final ResultHandlerTask resultHandlerTask = new ResultHandlerTask(this, null, 0);
				// Waits for the task's result on this thread.
				Object result = resultHandlerTask.execute(new ApiRequest[]{request}).get();
				// The markers are only stored on success; otherwise they stay stale, so the next
				// call retries.
				if (result instanceof DeviceRegistration) {
					DeviceRegistration registration = (DeviceRegistration) result;
					prefsStore.setDeviceRegId(registration.deviceRegId);
					prefsStore.setDeviceRegVersion(71);
					SharedPreferences.Editor editor = ((SharedPreferences) prefsStore.devicePrefs).edit();
					editor.putString("deviceRegPushToken", currentPushToken);
					editor.apply();
					SharedPreferences.Editor editor1 = ((SharedPreferences) prefsStore.devicePrefs).edit();
					editor1.putString("deviceRegOSBuild", currentOsBuild);
					editor1.apply();
					regId = registration.deviceRegId;
				}
			} catch (Exception ignored) {
			}
		}

		registering = false;
		// Also true when the refresh failed but an earlier id is still stored.
		return !regId.isEmpty();
	}

	public final void sendDeviceLog(Context context, String data) {
		final DeviceLog deviceLog = new DeviceLog();
		deviceLog.deviceRegId = prefsStore.getDeviceRegId();
		deviceLog.data = data;
		final Uri url = Uri.parse("https://service.example/api/device/log");
		final ApiRequest request = new ApiRequest(url, ServerResponse.class, deviceLog);
		// Fire-and-forget; the result is not examined here.
		new ApiTask(context).execute(new ApiRequest[]{request});
	}

	public final void sendMessage(Context context, Message message, MessageReply reply,
			int attempts) {
		final Uri url = Uri.parse("https://service.example/api/message");
		final ApiRequest request = new ApiRequest(url, SendSuccess.class, reply);
		request.shouldCache = false;

		// Marked before the task starts, so the message shows as in progress while the request is
		// pending.
		message.postInProgress = true;
		MessageSendTask messageCallback = new MessageSendTask(this, context, attempts, message, context, reply);

		// If this message is an attempt to retry, don't show errors again
		if (attempts > 0) {
			ApiTask.noInternetWarned = true;
		}
		executeAsync(messageCallback, new ApiRequest[]{request});
	}

	/**
	 * Sends only the entry with the smallest key, one per call; attempts 0 allows error dialogs.
	 */
	public final void sendNextQueuedMessage(Context context) {
		final TreeMap<String, Message> queuedMessages = state.getMessagesSending();
		if (queuedMessages.size() == 0) return;
		Message message = queuedMessages.get(queuedMessages.firstKey());
		final MessageReply reply = new MessageReply();
		reply.threadId = message.threadId;
		reply.content = message.content;
		sendMessage(context, message, reply, 0);
	}

	public final void showErrorDialog(Context context, String title, String message) {
		try {
			// At most one error dialog is open at a time; an existing one is closed first.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.close();
			}
			DialogBuilder builder = new DialogBuilder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("OK", new ErrorDialogListener(this, 0));
			alertDialog = builder.show();
		} catch (IllegalArgumentException | WindowManager.BadTokenException ignored) {
		}
	}

	public final void showUpdateDialog(Context context, String message) {
		DialogClickListener listener = new DialogClickListener(this, 1, context);

		DialogBuilder dialogBuilder = new DialogBuilder(context);
		dialogBuilder.setMessage(message);
		dialogBuilder.setTitle(context.getString(R.string.a_update_app));
		dialogBuilder.setPositiveButton("Yes", listener);
		dialogBuilder.setNegativeButton("Not Now", listener);
		dialogBuilder.show();
		// Set as soon as the dialog is shown, whichever button is later pressed.
		updateRequired = true;
	}

	@Override
	public final void onCreate() {
		// Assigned before super.onCreate so code reached from there can use instance.
		instance = this;
		super.onCreate();

		AsyncTask.execute(new CacheTask(this, 1));

		//--- Create Gson instance with support for custom deserialization of certain classes -----
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.a(new CustomTypeAdapter<Person>(), Person.class);
		gsonBuilder.a(new CustomTypeAdapter<HealthReport>(), HealthReport.class);
		gsonBuilder.a(new QuestionsDeserializer(), Question.class);
		gsonBuilder.a(new MessageTypeDeserializer(), MessageContent.Type.class);
		// Assemble the factory list from the builder and create the Gson instance
		ArrayList adapterFactories = gsonBuilder.e;
		int size = adapterFactories.size();
		ArrayList extraFactories = gsonBuilder.f;
		// The extra 3 slots leave room for the date factory and the two SQL date factories.
		ArrayList factories = new ArrayList<>(extraFactories.size() + size + 3);
		factories.addAll(adapterFactories);
		// Reversed so later-registered factories are consulted first; Gson uses the first factory
		// that handles a type.
		Collections.reverse(factories);
		ArrayList reversedExtraFactories = new ArrayList<>(extraFactories);
		Collections.reverse(reversedExtraFactories);
		factories.addAll(reversedExtraFactories);
		boolean sqlTypesSupported = SqlTypesSupport.a;
		com.google.gson.internal.bind.b_2 dateType = com.google.gson.internal.bind.b_2.b;
		int primaryStyle = gsonBuilder.g;
		if (primaryStyle != 2) {
			int secondaryStyle = gsonBuilder.h;
			if (secondaryStyle != 2) {
				TypeAdapterFactory dateFactory = dateType.a(primaryStyle, secondaryStyle);
				TypeAdapterFactory firstSqlFactory;
				TypeAdapterFactory secondSqlFactory;
				// The SQL factories are only added when SQL types are supported.
				if (sqlTypesSupported) {
					firstSqlFactory = SqlTypesSupport.c.a(primaryStyle, secondaryStyle);
					secondSqlFactory = SqlTypesSupport.b.a(primaryStyle, secondaryStyle);
				} else {
					firstSqlFactory = null;
					secondSqlFactory = null;
				}
				factories.add(dateFactory);
				if (sqlTypesSupported) {
					factories.add(firstSqlFactory);
					factories.add(secondSqlFactory);
				}
			}
		}
		gson = new Gson(gsonBuilder.a, gsonBuilder.c, gsonBuilder.d, gsonBuilder.i, gsonBuilder.b, factories,
				gsonBuilder.j, gsonBuilder.k);

		// gson must already exist, since the state below is parsed with it.
		prefsStore = new PrefsStore(this);

		//--- Read app state from physical file in file system ---------------
		String fileContent = "";
		try {
			StringBuilder builder = new StringBuilder();
			try {
				// The state file is gzip-compressed JSON.
				FileInputStream inputStream = openFileInput(APP_STATE_FILE_NAME);
				GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
				InputStreamReader in = new InputStreamReader(gzipInputStream);
				BufferedReader reader = new BufferedReader(in);
				String line;
				// Lines are joined without separators. Valid JSON has no raw line breaks inside
				// strings, so parsing is unaffected.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				gzipInputStream.close();
			} catch (IOException ignored) {
			}
			// Empty when the file is missing, as on first launch, or unreadable; a fresh state is
			// then created below.
			fileContent = builder.toString();
			if (fileContent.length() != 0) {
				// Discard local state saved with version 37 or older
				state = (GaltafenState) gson.b(GaltafenState.class, fileContent);
				if (state.getSavedVersion() <= 37) {
					state = new GaltafenState();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ensure state is not null
		if (state == null) {
			state = new GaltafenState();
		}
		// Needs a non-null state, which the preceding check ensures.
		initCookies();

		// Refresh if conversations were last polled more than six hours ago
		Calendar sixHoursAgo = Calendar.getInstance();
		sixHoursAgo.add(Calendar.HOUR, -6);
		if (state.getConversationsLastPoll() < sixHoursAgo.getTimeInMillis()) {
			needsRefresh = true;
		}

		// The launcher badge is cleared on every process start.
		Badges.setCount(this, 0);
	}

	/**
	 * Also deleted on logout so the next start begins with a fresh state.
	 */
	private static final String APP_STATE_FILE_NAME = "org.galtafen.app.AppState.json";
}
