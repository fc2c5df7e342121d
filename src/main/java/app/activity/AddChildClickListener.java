/*
 * Click handler for the add-child form: action 0 opens school search, 1 opens the date picker, and
 * any other value toggles the consent explanation text.
 */
package app.activity;

import android.content.Intent;
import android.view.View;

import org.galtafen.activities.AddChildActivity;
import org.galtafen.activities.SchoolSearchActivity;

public final class AddChildClickListener implements View.OnClickListener {
    public final int action;
    public final AddChildActivity activity;

    public AddChildClickListener(AddChildActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Stores the current selection, which may be null after a form reset, in shared
                // state before the search screen starts.
                activity.app.state.setActiveSchool(activity.school);
                activity.startActivity(new Intent(activity.getApplicationContext(), SchoolSearchActivity.class));
            }
            break;

            case 1: {
                this.activity.showDatePicker();
            }
            break;

            default:
                if (this.activity.consentWhyText.getVisibility() == View.GONE) {
                    this.activity.consentWhyText.setVisibility(View.VISIBLE);
                    // Posting to the scroll view runs PostedRunnable on the UI thread after this
                    // click handler returns, once the text is already set visible.
                    this.activity.scrollView.post(new app.runnable.PostedRunnable(this.activity, 12));
                } else {
                    this.activity.consentWhyText.setVisibility(View.GONE);
                }
        }
    }
}
