/*
 * Applies replies to report-screen requests: mode 0 handles the well report from
 * ReportClickListener, and any other mode handles the dependent removal from ReportDialogListener.
 * A good reply flags the app for refresh, sets clearOnExit and finishes the screen.
 */
package app.activity;

import android.view.View;

import app.data.ApiTask;
import org.galtafen.activities.ReportDetailActivity;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.WellReportPostResponse;

public final class ReportResultTask extends ApiTask {

    public final int mode;
    public final ReportDetailActivity activity;

    public ReportResultTask(ReportDetailActivity activity, ReportDetailActivity context, int mode) {
        super(context);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Object result) {
        switch (mode) {
            case 0:
                super.onPostExecute(result);
                if (result instanceof WellReportPostResponse) {
                    activity.app.needsRefresh = true;
                    activity.clearOnExit = true;
                    activity.finish();
                }
                // Runs for every result, so a failed post also re-enables the button and hides the
                // bar set by the click.
                activity.betterText.setEnabled(true);
                activity.progressBar.setVisibility(View.GONE);
                break;
            default:
                super.onPostExecute(result);
                // Needs both a ServerResponse and success true; any other reply leaves the screen
                // open with nothing changed.
                if (result instanceof ServerResponse && ((ServerResponse) result).success) {
                    activity.app.needsRefresh = true;
                    activity.app.loggedIn = true;
                    // Records one dependent fewer on the stored user, for example 3 becomes 2.
                    activity.app.state.getLoginResponse().userInfo.setDependentCount(
                            activity.app.state.getLoginResponse().userInfo.getDependentCount() - 1);
                    activity.clearOnExit = true;
                    activity.finish();
                }
                break;
        }
    }
}
