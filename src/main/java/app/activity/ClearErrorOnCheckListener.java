package app.activity;

import android.widget.CompoundButton;

import org.galtafen.activities.AddChildActivity;

public final class ClearErrorOnCheckListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        int defaultMask = AddChildActivity.initialModeValue;
        view.setError(null);
    }
}
