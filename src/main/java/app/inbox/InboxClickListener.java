/*
 * Routes a click to one of three inbox actions, chosen by the action code given at construction.
 * Code 0 starts an absence report, 1 starts sending another message, and any other value opens
 * AddChildActivity from the fragment's host.
 */
package app.inbox;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import org.galtafen.activities.AddChildActivity;
import org.galtafen.fragments.InboxFragment;

public final class InboxClickListener implements View.OnClickListener {
    public final int action;
    public final InboxFragment fragment;

    public InboxClickListener(@NonNull InboxFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                fragment.startReportAbsence();
                break;
            case 1:
                fragment.startSendOther();
                break;
            default:
                fragment.startActivity(new Intent(fragment.host, AddChildActivity.class));
        }
    }
}
