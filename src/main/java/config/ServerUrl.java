package config;

import android.net.Uri;

/**
 * The one server every request goes to: the system property galtafen.server, or
 * https://service.example when it is not set. HttpClient sends each request there, keeping its path
 * and query.
 */
public final class ServerUrl {

	private ServerUrl() {
	}

	public static Uri baseUri() {
		return Uri.parse(System.getProperty("galtafen.server", "https://service.example"));
	}
}
