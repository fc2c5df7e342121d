package app.listener;

import android.content.Intent;
import android.view.View;

import org.galtafen.activities.QuestionsActivity;
import org.galtafen.activities.ReportSickConfirmActivity;

/**
 * The app's merged click listener; kind picks the owner and what a click does.
 */
public final class ToggleDetailListener implements View.OnClickListener {

    public final Object owner;
    public final int kind;

    public ToggleDetailListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 3: {
                // Next: the follow-up questions for the report just posted.
                ReportSickConfirmActivity activity = (ReportSickConfirmActivity) owner;
                activity.startActivity(new Intent(activity.getApplicationContext(), QuestionsActivity.class));
                activity.finish();
                break;
            }
            default:
                break;
        }
    }
}
