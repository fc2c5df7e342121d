package app.base;

/**
 * Stands in for the library class of app.base.BaseContainer's static helper (which nothing uses).
 * The code does not tell which library class it is; this has only the constructor called there.
 */
public final class LibraryHelper {

  public LibraryHelper() {
  }

}
