package app.activity;

import android.content.Intent;
import android.view.View;

import org.galtafen.activities.AddChildActivity;
import org.galtafen.activities.SchoolSearchActivity;

public final class AddChildClickListener implements View.OnClickListener {
    public final int action;
    public final AddChildActivity activity;

    public AddChildClickListener(AddChildActivity addChildActivity, int flag) {
        this.action = flag;
        this.activity = addChildActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                AddChildActivity addChildActivity = this.activity;
                int defaultMask = AddChildActivity.initialModeValue;
                addChildActivity.app.state.setActiveSchool(addChildActivity.school);
                addChildActivity.startActivity(new Intent(addChildActivity.getApplicationContext(), SchoolSearchActivity.class));
            }
            break;

            case 1: {
                int defaultMask = AddChildActivity.initialModeValue;
                this.activity.showDatePicker();
            }
            break;

            default:
                if (this.activity.consentWhyText.getVisibility() == 8) {
                    this.activity.consentWhyText.setVisibility(0);
                    this.activity.scrollView.post(new app.runnable.PostedRunnable(this.activity, 12));
                } else {
                    this.activity.consentWhyText.setVisibility(8);
                }
        }
    }
}
