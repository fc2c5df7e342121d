package remote;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;

import app.data.ApiError;
import app.data.AuthException;
import app.data.ConnectionException;
import app.data.MemoryCookieJar;
import app.data.UpgradeRequiredException;
import app.data.UserAgentInterceptor;
import app.data.ValidationException;

import config.ServerUrl;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP session: one OkHttp client with the cookie jar and the User-Agent. Every request
 * made through client (Glide's and the downloads' too, which build on it) goes to
 * ServerUrl.baseUri(), keeping its path and query; the cookie jar sees that host.
 */
public final class HttpClient {

	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

	public final MemoryCookieJar cookieJar = new MemoryCookieJar();
	public final OkHttpClient client;

	public HttpClient(Context context) {
		client = new OkHttpClient.Builder()
				.cookieJar(cookieJar)
				.addInterceptor(new ServerInterceptor())
				.addInterceptor(new UserAgentInterceptor(context.getApplicationContext()))
				.build();
	}

	public String get(Uri uri) throws ConnectionException, UpgradeRequiredException, ApiError {
		return execute(new Request.Builder().url(uri.toString()).build());
	}

	public String post(Uri uri, String json) throws ConnectionException, UpgradeRequiredException, ApiError {
		return execute(new Request.Builder().url(uri.toString()).post(RequestBody.create(json, JSON)).build());
	}

	public void clearCookies() {
		cookieJar.entries.clear();
	}

	/**
	 * Drops the session: the cookies and the open connections.
	 */
	public void reset() {
		clearCookies();
		client.connectionPool().evictAll();
	}

	/**
	 * Returns the body of a 2xx answer. 426, 401 and 400/422 throw their exceptions, any other
	 * status an ApiError, each with the body as the message.
	 */
	private String execute(Request request) throws ConnectionException, UpgradeRequiredException, ApiError {
		String body;
		int code;
		try (Response response = client.newCall(request).execute()) {
			ResponseBody responseBody = response.body();
			body = responseBody != null ? responseBody.string() : "";
			code = response.code();
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
		if (code >= 200 && code < 300) {
			return body;
		}
		switch (code) {
			case 426:
				throw new UpgradeRequiredException(body);
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				throw new AuthException(body);
			case HttpURLConnection.HTTP_BAD_REQUEST:
			case 422:
				throw new ValidationException(body);
			default:
				throw new ApiError(body);
		}
	}

	/**
	 * Sends the request to the server's scheme, host and port.
	 */
	private static final class ServerInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			HttpUrl server = HttpUrl.get(ServerUrl.baseUri().toString());
			HttpUrl url = request.url().newBuilder()
					.scheme(server.scheme())
					.host(server.host())
					.port(server.port())
					.build();
			return chain.proceed(request.newBuilder().url(url).build());
		}
	}
}
