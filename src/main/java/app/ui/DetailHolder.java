/*
 * Plain holder for five TextView references, each null until assigned.
 */
package app.ui;

import android.widget.TextView;

public final class DetailHolder {
    public TextView illness;
    public TextView otherNotes;
    public TextView source;
    public TextView relevance;
    public TextView fullText;
}
