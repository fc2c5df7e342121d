/*
 * Cached logo, name and town views of one school search row.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class SchoolViewHolder {
    public ImageView logo;
    public TextView location;
    public TextView name;
}
