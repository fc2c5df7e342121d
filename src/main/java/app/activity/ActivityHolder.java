/*
 * Wraps a single final reference to a ReportSickActivity instance.
 */
package app.activity;

import org.galtafen.activities.ReportSickActivity;

public final class ActivityHolder {

	public final ReportSickActivity activity;

	public ActivityHolder(ReportSickActivity activity) {
		this.activity = activity;
	}
}
