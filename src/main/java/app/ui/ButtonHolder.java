/*
 * Plain holder for one Button reference, null until assigned.
 */
package app.ui;

import android.widget.Button;

public final class ButtonHolder {
    public Button button;
}
