/*
 * Abstract LibraryBase subclass constructed with null; shares one static LibraryHelper.
 */
package app.base;

public abstract class BaseContainer extends LibraryBase {

  public static final LibraryHelper helper = new LibraryHelper();
  
  protected BaseContainer() {
    super(null);
  }
  
}
