/*
 * Opens a picker when a field gains focus: school search for action 0 and the date picker for any
 * other action, mirroring actions 0 and 1 of AddChildClickListener.
 */
package app.activity;

import android.content.Intent;
import android.view.View;

import org.galtafen.activities.AddChildActivity;
import org.galtafen.activities.SchoolSearchActivity;

public final class AddChildFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final AddChildActivity activity;

    public AddChildFocusListener(AddChildActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (action) {
            case 0:
                // Losing focus does nothing; only gaining it opens the next screen.
                if (hasFocus) {
                    activity.app.state.setActiveSchool(activity.school);
                    activity.startActivity(new Intent(activity.getApplicationContext(), SchoolSearchActivity.class));
                }
                break;
            default:
                if (hasFocus) {
                    this.activity.showDatePicker();
                }
        }

    }
}
