/*
 * Holds the title text of a school section row in NotificationPrefsAdapter.
 */
package app.ui;

import android.widget.TextView;

public final class SectionHolder {
    public TextView header;
}
