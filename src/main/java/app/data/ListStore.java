package app.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import k9.x_2;

/**
 * Holds cookie lists in memory keyed by s.d; an unknown key yields a new empty list, never null.
 */
public final class ListStore implements k9.r_2 {

  public final HashMap entries = new HashMap<>();

  @Override
  public void b(x_2 s, List cookies) {
    // Replaces any list stored earlier under the same key.
    entries.put(s.d, cookies);
  }

  @Override
  public List c(x_2 s) {
    List list = (List) entries.get(s.d);
    return list != null ? list : new ArrayList<>();
  }

}
