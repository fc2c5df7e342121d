/*
 * Clears any error shown on a compound button as soon as its checked state changes, in either
 * direction.
 */
package app.activity;

import android.widget.CompoundButton;

public final class ClearErrorOnCheckListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        view.setError(null);
    }
}
