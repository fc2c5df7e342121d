/*
 * Views of one preference row, found once and stored as the row's tag.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public final class PrefHolder {
    public View colourBar;
    public TextView categoryName;
    public LinearLayout row;
    public Switch toggle;
}
