package app.activity;

import android.view.View;

import org.galtafen.activities.ReportSickActivity;

/**
 * Calls api when timer delay is complete.
 */
public final class ReportSickRunnable implements Runnable {

	/**
	 * 0 refreshes school day info and reschedules. Any other value sends the complaint text for
	 * parsing.
	 */
	public final int taskType;

	public final ReportSickActivity activity;

	public ReportSickRunnable(ReportSickActivity activity,
			final int taskType) {
		this.taskType = taskType;
		this.activity = activity;
	}

	@Override
	public void run() {
		if (taskType == 0) { // refresh school day info every 15 minutes
			// fetchSchoolDayInfo posts the next refresh itself.
			activity.fetchSchoolDayInfo();
		} else {
			final String complaintText = activity.complaintsInput.getText()
					.toString();
			// lastParsedText records the last text sent, so unchanged text is not parsed again.
			if (!complaintText.equals(activity.lastParsedText)) {
				activity.lastParsedText = complaintText;
				activity.complaintProgress.setVisibility(View.VISIBLE);
				activity.requestParse(complaintText);
			}
		}
	}
}
