/*
 * Holds the add-child row's button; PersonListAdapter stores it as the row's tag.
 */
package app.ui;

import android.widget.Button;

public final class AddChildHolder {
    public Button button;
}
