package push;

import android.app.Service;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.galtafen.app.GaltafenApp;

/**
 * Keeps a new push token and registers the device again, which sends the token to the server.
 */
public final class SendTokenTask extends AsyncTask<Void, Void, Boolean> {

	public final GaltafenApp app;
	public final String token;

	public SendTokenTask(Service service, GaltafenApp app, String token) {
		this.app = app;
		this.token = token;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		SharedPreferences.Editor editor = app.prefsStore.devicePrefs.edit();
		editor.putString("pushToken", token);
		editor.commit();
		return app.registerDevice();
	}
}
