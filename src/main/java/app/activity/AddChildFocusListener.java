package app.activity;

import android.content.Intent;
import android.view.View;

import org.galtafen.activities.AddChildActivity;
import org.galtafen.activities.SchoolSearchActivity;

public final class AddChildFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final AddChildActivity activity;

    public AddChildFocusListener(AddChildActivity addChildActivity, int flag) {
        this.action = flag;
        this.activity = addChildActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (action) {
            case 0:
                AddChildActivity addChildActivity = this.activity;
                int defaultMask = AddChildActivity.initialModeValue;
                if (hasFocus) {
                    addChildActivity.app.state.setActiveSchool(addChildActivity.school);
                    addChildActivity.startActivity(new Intent(addChildActivity.getApplicationContext(), SchoolSearchActivity.class));
                }
                break;
            default:
                defaultMask = AddChildActivity.initialModeValue;
                if (hasFocus) {
                    this.activity.showDatePicker();
                }
        }

    }
}
