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
public final class ListStore implements CookieJar {

  public final HashMap entries = new HashMap<>();

  @Override
  public void saveFromResponse(HttpUrl s, List<Cookie> cookies) {
    // Replaces any list stored earlier under the same key.
    entries.put(s.host(), cookies);
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl s) {
    List list = (List) entries.get(s.host());
    return list != null ? list : new ArrayList<>();
  }

}
