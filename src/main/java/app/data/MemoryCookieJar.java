package app.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Holds cookie lists in memory keyed by the host; an unknown key yields a new empty list, never null.
 */
public final class MemoryCookieJar implements CookieJar {

  public final HashMap entries = new HashMap<>();

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    // Replaces any list stored earlier under the same key.
    entries.put(url.host(), cookies);
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    List list = (List) entries.get(url.host());
    return list != null ? list : new ArrayList<>();
  }

}
