package app.base;

/**
 * The superclass constructor always receives null; subclasses cannot supply a value.
 */
public abstract class BaseContainer extends q8.a_2 {

  public static final i3.a_2 helper = new i3.a_2();
  
  protected BaseContainer() {
    super(null);
  }
  
}
