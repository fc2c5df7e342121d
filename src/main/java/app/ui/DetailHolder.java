package app.ui;

import android.widget.TextView;

/**
 * Holds five text views for one row.
 */
public final class DetailHolder {
    public TextView first;
    public TextView fourth;
    public TextView fifth;
    public TextView second;
    public TextView third;
}
