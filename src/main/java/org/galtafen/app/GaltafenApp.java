/*
 * Holds the process-wide application object: a static instance and Gson, plus public flags and the
 * persisted GaltafenState that screens and tasks read and set directly. onCreate builds Gson with
 * custom adapters, loads the gzipped JSON state from private storage (falling back to a fresh
 * state), then seeds the HTTP client's cookie jar from that state, so state must exist before
 * initCookies runs. Network work is handed to AsyncTask subclasses that receive this object; in
 * this class only registerDevice blocks on a task's result. logout resets prefs, flags and state,
 * deletes the state file and restarts at SplashActivity.
 */
package org.galtafen.app;

import app.ui.DialogClickListener;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.ApiRequest;
import app.data.ApiTask;
import app.data.MemoryCookieJar;

import androidx.appcompat.app.AlertDialog;

import app.tasks.CacheTask;
import app.tasks.MessageSendTask;
import app.tasks.ResultHandlerTask;

import account.InboxChangeNotifier;
import com.facebook.FacebookSdk;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;


import me.leolin.shortcutbadger.ShortcutBadger;

import config.ServerUrl;

import okhttp3.Cookie;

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


import prefs.PrefsStore;

import com.facebook.login.LoginManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public class GaltafenApp extends Application {
	/**
	 * Assigned in onCreate before super.onCreate, so static callers see it once the application
	 * object is created.
	 */
	public static GaltafenApp instance;
	/**
	 * Built once in onCreate with the custom adapters; also used to parse the saved state file.
	 */
	public static Gson gson;
	/**
	 * Read by the push service together with lastInboxItemId to decide whether to skip a
	 * notification.
	 */
	public static boolean isActive;
	public String lastInboxItemId = ""; // when it's visible we skip the notifications
	public boolean needsRefresh = false;
	public boolean loggedIn = true;
	public AbsencePostResponse.Status absenceStatus;
	public boolean categoriesFetched = false;
	public boolean hasPendingSync = false;
	public boolean reportsLoaded = false;
	public boolean cookiesReady = false;
	public QuestionsPrompt questionsPrompt;
	public AlertDialog alertDialog;
	public HttpClient httpClient;
	public boolean messagesLoaded = false;
	public boolean loggingOut = false;
	public PrefsStore prefsStore;
	/**
	 * The push service adds each received inboxItemId here.
	 */
	public final InboxChangeNotifier inboxChanges = new InboxChangeNotifier(7);
	public String pendingMessageId = null, pendingErrorMessage = null;
	public boolean busy;
	/**
	 * Null only until onCreate, which guarantees a non-null value; logout swaps in a fresh
	 * instance, and the methods below dereference it without checks.
	 */
	public GaltafenState state = null;
	public boolean updateRequired = false;
	/**
	 * Set while registerDevice runs; a second caller polls it before starting its own
	 * registration.
	 */
	public boolean registering = false;
	public boolean conversationClosed = false;
	public boolean finishAfterSaving = false;
	public boolean facebookLoginPending = false;
	public boolean childrenChanged = false;
	public boolean categoriesLoaded = false;

	/**
	 * Runs the given AsyncTask on {@link AsyncTask#THREAD_POOL_EXECUTOR}.
	 *
	 * @param asyncTask AsyncTask object to execute
	 * @param params parameters passed to the task
	 */
	public static void executeAsync(AsyncTask asyncTask, Object... params) {
		// The thread pool lets tasks run in parallel, whereas plain execute on current platforms
		// queues them on one serial executor.
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Returns false and opens SplashActivity with switchToMain false when the state holds no login
	 * response; callers should stop their own work on false.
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
	 * Only builds the client once; later calls do nothing while httpClient is set. The saved
	 * string is ';'-separated name:value:domain entries, e.g. "a:1:h;b:2:h" yields two cookies
	 * appended under the server host. Entries with fewer than three parts are skipped, and parts
	 * after the third are ignored.
	 */
	public final void initCookies() {
		if (httpClient == null) {
			// Initialize cookies before making any API requests
			httpClient = new HttpClient(getApplicationContext());

			// Insert cookies (from saved state) to httpClient
			String savedCookies = state.getGaltafenCookie();
			if (savedCookies != null && !savedCookies.isEmpty()){
				String[] cookies = savedCookies.split(";");
				String domain = ServerUrl.baseUri().getHost();

				for (String entry : cookies) {
					if (entry != null && !entry.isEmpty()){
						// Each cookie is stored as name:value:domain
						String[] parts = entry.split(":");
						if (parts.length >= 3){
							String name = parts[0];
							String value = parts[1];
							String cookieDomain = parts[2];
							Cookie cookie = new Cookie.Builder().name(name).value(value).domain(cookieDomain).build();
							MemoryCookieJar cookieStore = httpClient.cookieJar;
							// Reuses the host's existing list so earlier cookies are kept; the
							// first cookie starts a new list.
							ArrayList list = cookieStore.entries.containsKey(domain) ? (ArrayList) cookieStore.entries.get(domain) : new ArrayList<>();
							list.add(cookie);
							// Keyed by the server host rather than the cookie's own domain; every
							// well-formed entry is added to the host's list.
							cookieStore.entries.put(domain, list);
						}
					}
				}
			}
		}
	}

    /**
     * Searches better, then sick, then fine, returning the first report whose person id equals
     * personId, so a person in several lists is found in the earlier one; null when no reports are
     * loaded or none match.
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
			// True only when an active network exists and reports itself connected.
			return netInfo != null && netInfo.isConnected();
		}
		return false;
	}

	/**
	 * Once loggingOut is true, further calls return at once; this method sets it but does not
	 * clear it.
	 */
	public final void logout(final String msgToShow) {
		// Early exit (already logging out)
		if (loggingOut) {
			return;
		}
		loggingOut = true;

		// The SDK must be initialised before LoginManager is used.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(this);
		}
		LoginManager.getInstance().logOut();
		prefsStore.setLoginType(0);
		prefsStore.setEmail("");
		prefsStore.setPassword("");
		prefsStore.setFacebookToken("");
		SharedPreferences.Editor editor = prefsStore.prefs.edit();
		editor.putBoolean("shownReportToolTip", false);
		editor.apply();
		prefsStore.prefs.edit().commit();
		ShortcutBadger.applyCount(this, 0);
		// The sign-out request runs asynchronously; cookies are cleared here only when creating or
		// starting that task throws.
		try {
			Uri uri = Uri.parse("https://service.example/api/session/signout");
			ApiRequest request = new ApiRequest(uri, ServerResponse.class);
			new ResultHandlerTask(this, null, 3).execute(new ApiRequest[]{request});
		} catch (Exception ignored) {
			if (httpClient != null) {
				httpClient.clearCookies();
			}
		}
		// Cleared so the next login starts without stale refresh, absence, pending message or sync
		// state.
		needsRefresh = false;
		loggedIn = false;
		absenceStatus = null;
		pendingMessageId = null;
		categoriesFetched = false;
		hasPendingSync = false;
		// Create new app state
		state = new GaltafenState();
		// Delete existing state from file system
		deleteFile(APP_STATE_FILE_NAME);
		// AsyncTask.execute with a Runnable uses the serial executor, so these two CacheTask runs
		// execute one after the other.
		AsyncTask.execute(new CacheTask(this, 2));
		AsyncTask.execute(new CacheTask(this, 3));
		Intent intent = new Intent();
		intent.setAction("org.galtafen.app.ACTION_LOGOUT");
		// Local broadcast reaches only receivers registered in this process.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
		// NEW_TASK is required to start an activity from the application context; CLEAR_TASK drops
		// the back stack so no logged-in screen remains.
		splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		splashIntent.putExtra("msgToShow", msgToShow);
		startActivity(splashIntent);
	}

	/**
	 * Blocking: waits up to 60 one-second sleeps for another registration to clear the flag, then
	 * waits on the task with get(), so it must run off the main thread. It re-registers when there
	 * is no stored id, the stored version is not 71, or the push token or OS release differs from
	 * the last success, and returns whether an id is known afterwards.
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
		int regVersion = Integer.MIN_VALUE;
		try {
			// Each read falls back to its default when the key holds a value of another type,
			// which SharedPreferences reports as ClassCastException.
			regVersion = prefsStore.prefs.getInt("deviceRegVersion", Integer.MIN_VALUE);
		} catch (ClassCastException ignored) {
		}
		String oldPushToken = "";
		try {
			oldPushToken = prefsStore.devicePrefs.getString("deviceRegPushToken", "");
		} catch (ClassCastException ignored) {
		}
		String currentPushToken = "";
		try {
			currentPushToken = prefsStore.devicePrefs.getString("pushToken", "");
		} catch (ClassCastException ignored) {
		}
		String oldOsBuild = "";
		try {
			oldOsBuild = prefsStore.devicePrefs.getString("deviceRegOSBuild", "");
		} catch (ClassCastException ignored) {
		}
		String currentOsBuild = Build.VERSION.RELEASE;
		// Resend registration if required
		if (regId.isEmpty() || regVersion != 71
				|| !currentPushToken.equals(oldPushToken) || !oldOsBuild.equals(currentOsBuild)) {
			DeviceRegistration dr = new DeviceRegistration();
			dr.deviceRegId = regId;
			dr.pushInfo = currentPushToken;
			// An empty id or token is sent as null rather than an empty string.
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
				// get() waits for the task; any exception, including a failed or interrupted wait,
				// leaves the stored registration unchanged.
				Object result = resultHandlerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ApiRequest[]{request}).get();
				if (result instanceof DeviceRegistration) {
					DeviceRegistration registration = (DeviceRegistration) result;
					// These stored markers let the next call skip registration while id, version
					// 71, token and OS release still match.
					prefsStore.setDeviceRegId(registration.deviceRegId);
					prefsStore.setDeviceRegVersion(71);
					SharedPreferences.Editor editor = prefsStore.devicePrefs.edit();
					editor.putString("deviceRegPushToken", currentPushToken);
					editor.apply();
					SharedPreferences.Editor buildEditor = prefsStore.devicePrefs.edit();
					buildEditor.putString("deviceRegOSBuild", currentOsBuild);
					buildEditor.apply();
					regId = registration.deviceRegId;
				}
			} catch (Exception ignored) {
			}
		}

		registering = false;
		// False when neither the stored id nor a successful response supplied an id.
		return !regId.isEmpty();
	}

	public final void sendDeviceLog(Context context, String data) {
		final DeviceLog deviceLog = new DeviceLog();
		// Posts the data with the stored device id through ApiTask; the response is not used here.
		deviceLog.deviceRegId = prefsStore.getDeviceRegId();
		deviceLog.data = data;
		final Uri url = Uri.parse("https://service.example/api/device/log");
		final ApiRequest request = new ApiRequest(url, ServerResponse.class, deviceLog);
		new ApiTask(context).execute(new ApiRequest[]{request});
	}

	public final void sendMessage(Context context, Message message, MessageReply reply,
			int attempts) {
		final Uri url = Uri.parse("https://service.example/api/message");
		final ApiRequest request = new ApiRequest(url, SendSuccess.class, reply);
		request.shouldCache = false;

		// Marked before the task starts so the flag is already set while the request is in flight.
		message.postInProgress = true;
		MessageSendTask sendTask = new MessageSendTask(this, context, attempts, message, context, reply);

		// If this message is an attempt to retry, don't show errors again
		if (attempts > 0) {
			// A shared static flag, so it also affects other requests running at the same time.
			ApiTask.noInternetWarned = true;
		}
		executeAsync(sendTask, new ApiRequest[]{request});
	}

	/**
	 * Sends only the entry with the smallest key as a number, one per call; attempts 0 allows
	 * error dialogs.
	 */
	public final void sendNextQueuedMessage(Context context) {
		final TreeMap<String, Message> queuedMessages = state.getMessagesSending();
		if (queuedMessages.size() == 0) return;
		// Keys are numbers sorted as text ("10" before "9"): the first of the shortest is smallest.
		String firstKey = queuedMessages.firstKey();
		// Example: keys "10", "11", "9" sort as text with "10" first; the loop finds the shorter
		// "9", so "9" is sent.
		for (String key : queuedMessages.keySet()) {
			if (key.length() < firstKey.length()) firstKey = key;
		}
		// The message is not removed from the queue here; only a reply built from its thread id
		// and content is sent.
		Message message = queuedMessages.get(firstKey);
		final MessageReply reply = new MessageReply();
		reply.threadId = message.threadId;
		reply.content = message.content;
		sendMessage(context, message, reply, 0);
	}

	/**
	 * Dismisses any dialog still held in alertDialog so one is shown at a time, then stores the
	 * new one; failures to attach to the context's window are swallowed and no dialog appears.
	 */
	public final void showErrorDialog(Context context, String title, String message) {
		try {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("OK", new app.tasks.DialogClickListener(this, 0));
			alertDialog = builder.show();
		} catch (IllegalArgumentException | WindowManager.BadTokenException ignored) {
		}
	}

	public final void showUpdateDialog(Context context, String message) {
		DialogClickListener listener = new DialogClickListener(this, 1, context);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage(message);
		dialogBuilder.setTitle(context.getString(R.string.a_update_app));
		dialogBuilder.setPositiveButton("Yes", listener);
		dialogBuilder.setNegativeButton("Not Now", listener);
		dialogBuilder.show();
		// Set after the dialog is shown; both buttons share one listener.
		updateRequired = true;
	}

	@Override
	public final void onCreate() {
		instance = this;
		super.onCreate();

		// Queued on the serial executor before the state below is loaded.
		AsyncTask.execute(new CacheTask(this, 1));

		//--- Create Gson instance with support for custom deserialization of certain classes -----
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Person.class, new CustomTypeAdapter<Person>());
		gsonBuilder.registerTypeAdapter(HealthReport.class, new CustomTypeAdapter<HealthReport>());
		gsonBuilder.registerTypeAdapter(Question.class, new QuestionsDeserializer());
		gsonBuilder.registerTypeAdapter(MessageContent.Type.class, new MessageTypeDeserializer());
		// Gson must exist before the state file is parsed below.
		gson = gsonBuilder.create();

		prefsStore = new PrefsStore(this);

		//--- Read app state from physical file in file system ---------------
		String fileContent = "";
		try {
			StringBuilder builder = new StringBuilder();
			// A missing or unreadable file leaves the builder empty and a fresh state follows;
			// readLine drops line breaks, which JSON parsing tolerates.
			try (FileInputStream inputStream = openFileInput(APP_STATE_FILE_NAME);
					GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream)) {
				InputStreamReader in = new InputStreamReader(gzipInputStream);
				BufferedReader reader = new BufferedReader(in);
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} catch (IOException ignored) {
			}
			fileContent = builder.toString();
			if (fileContent.length() != 0) {
				// Discard local state saved with version 37 or older
				state = gson.fromJson(fileContent, GaltafenState.class);
				if (state.getSavedVersion() <= 37) {
					state = new GaltafenState();
				}
			}
		} catch (Exception e) {
			// A malformed file throws from fromJson, leaving state unset for the null check below.
			e.printStackTrace();
		}
		// Ensure state is not null
		if (state == null) {
			state = new GaltafenState();
		}
		// Runs after state is guaranteed non-null, since the cookies are read from it.
		initCookies();

		// Refresh if conversations were last polled more than six hours ago
		Calendar sixHoursAgo = Calendar.getInstance();
		// Example: a last poll seven hours ago is earlier than now minus six hours, so
		// needsRefresh becomes true; one three hours ago leaves it false.
		sixHoursAgo.add(Calendar.HOUR, -6);
		if (state.getConversationsLastPoll() < sixHoursAgo.getTimeInMillis()) {
			needsRefresh = true;
		}

		// The launcher badge is cleared on every process start.
		ShortcutBadger.applyCount(this, 0);
	}

	/**
	 * Gzip-compressed JSON despite the .json name; read in onCreate and deleted on logout.
	 */
	private static final String APP_STATE_FILE_NAME = "org.galtafen.app.AppState.json";
}
