/*
 * Click handler for the report detail screen, with mode choosing the action. Mode 0 opens the
 * add-child screen, 1 posts a well report for the shown person, and any other value hands off to
 * redirectToReportSick.
 */
package app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

import app.data.ApiRequest;
import org.galtafen.activities.AddChildActivity;
import org.galtafen.activities.ReportDetailActivity;
import org.galtafen.model.Dependent;
import org.galtafen.model.FamilySelector;
import org.galtafen.model.WellReportPostResponse;

public final class ReportClickListener implements View.OnClickListener {

    public final int mode;
    public final ReportDetailActivity activity;

    public ReportClickListener(ReportDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                final Intent addChildIntent = new Intent(activity.getApplicationContext(), AddChildActivity.class);
                activity.startActivity(addChildIntent);
                break;
            case 1:
                // The button stays disabled and the bar visible until ReportResultTask mode 0
                // re-enables the one and hides the other, whatever the result.
                activity.betterText.setEnabled(false);
                activity.progressBar.setVisibility(View.VISIBLE);
                final FamilySelector selector = new FamilySelector();
                // A dependent is selected by its id in a one-element list; any other person is
                // sent with the user flag set instead.
                if (activity.person instanceof Dependent) {
                    final ArrayList<String> dependentIds = new ArrayList<>();
                    // The list is attached before it is filled; the selector holds the same list
                    // object, so the added id is sent.
                    selector.dependentIds = dependentIds;
                    dependentIds.add(activity.person.getId());
                } else {
                    selector.setUser(Boolean.TRUE);
                }
                final Uri uri = Uri.parse("https://service.example/api/sickreport/well");
                final ApiRequest apiRequest = new ApiRequest(uri, WellReportPostResponse.class, selector);
                // The activity serves as both target and context; mode 0 selects the well-report
                // handling of the reply.
                new ReportResultTask(activity, activity, 0).execute(new ApiRequest[]{apiRequest});
                break;
            default:
                activity.redirectToReportSick();
        }
    }
}
