/*
 * Holds the top row's text view for NotificationPrefsAdapter, kept as that row's tag.
 */
package app.ui;

import android.widget.TextView;

public final class HeaderHolder {
    public TextView header;
}
