package app.items;

/**
 * A school's header row in the notification preferences list.
 */
public final class SchoolHeaderItem {
    public final String title;

    public SchoolHeaderItem(String title) {
        this.title = title;
    }
}
