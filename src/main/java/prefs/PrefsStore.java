package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. prefs holds app settings (deviceRegVersion, loginType,
 * shownReportToolTip, lastRoundedPicCache), devicePrefs the device registration (deviceRegId,
 * pushToken, deviceRegPushToken, deviceRegOSBuild), securePrefs the kept login (cachedEmail,
 * cachedPW, accessToken).
 */
public final class PrefsStore {

	public final SharedPreferences prefs;
	public final SharedPreferences devicePrefs;
	public final SharedPreferences securePrefs;

	public PrefsStore(Context context) {
		prefs = context.getSharedPreferences("org.galtafen.app.prefs", Context.MODE_PRIVATE);
		devicePrefs = context.getSharedPreferences("org.galtafen.app.device", Context.MODE_PRIVATE);
		securePrefs = context.getSharedPreferences("org.galtafen.app.secure", Context.MODE_PRIVATE);
	}

	/**
	 * 0 when not signed in, 1 email and password, 2 Facebook, 3 signed up and not yet activated.
	 */
	public int getLoginType() {
		return prefs.getInt("loginType", 0);
	}

	public void setLoginType(int loginType) {
		prefs.edit().putInt("loginType", loginType).apply();
	}

	public void setEmail(String email) {
		securePrefs.edit().putString("cachedEmail", email).apply();
	}

	public void setPassword(String password) {
		securePrefs.edit().putString("cachedPW", password).apply();
	}

	public void setFacebookToken(String token) {
		securePrefs.edit().putString("accessToken", token).apply();
	}

	/**
	 * Never null; "" while the device is not registered.
	 */
	public String getDeviceRegId() {
		String id = devicePrefs.getString("deviceRegId", "");
		return id != null ? id : "";
	}

	public void setDeviceRegId(String deviceRegId) {
		devicePrefs.edit().putString("deviceRegId", deviceRegId).apply();
	}

	/**
	 * Kept in prefs, where registerDevice reads it.
	 */
	public void setDeviceRegVersion(int version) {
		prefs.edit().putInt("deviceRegVersion", version).apply();
	}
}
