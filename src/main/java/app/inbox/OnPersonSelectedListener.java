package app.inbox;

/**
 * The activity hosting DrawerFragment.
 */
public interface OnPersonSelectedListener {
}
