package i3;

/**
 * Stands in for the library class of app.base.BaseContainer's static helper (which nothing uses).
 * The code does not tell which library class it is; this has only the constructor called there.
 */
public final class a_2 {

  public a_2() {
  }

}
