/*
 * Plain holder for one TextView reference, null until assigned.
 */
package app.ui;

import android.widget.TextView;

public final class TextHolder {
    public TextView text;
}
