package app.base;

/**
 * Stands in for the library superclass of app.base.BaseContainer (which nothing uses). The code
 * does not tell which library class it is; this has only the constructor BaseContainer calls.
 */
public abstract class LibraryBase {

  protected LibraryBase(Object value) {
  }

}
