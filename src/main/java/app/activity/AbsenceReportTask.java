/*
 * Finishes an absence submission by recording its status on the app, then publishes the guidance
 * list to shared state and starts a current-reports refresh, the same steps ReportSickTask takes
 * when absence is not checked.
 */
package app.activity;

import app.data.ApiTask;
import app.data.ReportFetcher;
import callbacks.NewReportHandler;
import org.galtafen.activities.ReportSickActivity;
import org.galtafen.model.AbsencePostResponse;

/**
 * Handles the result of submitting an absence report.
 */
public final class AbsenceReportTask extends ApiTask {
	public final ReportSickActivity activity;

	public AbsenceReportTask(ReportSickActivity activity,
			final ReportSickActivity context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final void onPostExecute(final Object result) {
		super.onPostExecute(result);
		
		if (result instanceof AbsencePostResponse) {
			activity.app.absenceStatus = ((AbsencePostResponse) result).status;
		} else {
			// A null result or any other result type is recorded as FAILED.
			activity.app.absenceStatus = AbsencePostResponse.Status.FAILED;
		}
		
		activity.app.state.setActiveGuidanceList(activity.guidanceList);
		activity.clearSessionOnExit = false;
		ReportFetcher.fetchCurrentReports(activity, 
			new NewReportHandler(activity, 15));
	}
}
