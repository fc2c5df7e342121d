/*
 * Routes clicks on the report-sick screen by clickType: 0 opens the location explanation, 1
 * toggles the absence checkbox, 2 opens school guidance, and any other value submits the report.
 * Screens start at once while GaltafenApp.isActive is set; otherwise the intent is stored in
 * pendingIntent.
 */
package app.activity;

import android.content.Intent;
import android.view.View;

import org.galtafen.activities.ReportSickActivity;
import org.galtafen.activities.ViewGuidanceActivity;
import org.galtafen.activities.WhyLocationActivity;
import org.galtafen.app.GaltafenApp;

/**
 * ReportSickClickListener - listener to respond to click events.
 */
public final class ReportSickClickListener implements View.OnClickListener {

	public final int clickType;

	public final ReportSickActivity activity;

	public ReportSickClickListener(ReportSickActivity activity, final int clickType) {
		this.clickType = clickType;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (clickType == 0) { // why location is used
			Intent exitIntent = new Intent(activity.getApplicationContext(),
					WhyLocationActivity.class);
			if (GaltafenApp.isActive) {
				activity.startActivity(exitIntent);
			} else {
				activity.pendingIntent = exitIntent;
			}
		} else if (clickType == 1) { // absence checkbox row
			// The row ignores taps while the checkbox is disabled.
			if (activity.reportAbsenceCheckBox.isEnabled()) {
				activity.reportAbsenceCheckBox.toggle();
			}
		} else if (clickType == 2) { // school guidance details
			// The current guidance list is put into shared state before the guidance screen is
			// launched or queued.
			activity.app.state.setActiveGuidanceList(activity.guidanceList);
			Intent exitIntent = new Intent(activity.getApplicationContext(),
					ViewGuidanceActivity.class);
			if (GaltafenApp.isActive) {
				activity.startActivity(exitIntent);
			} else {
				activity.pendingIntent = exitIntent;
			}
		} else {
			activity.submitReport();
		}
	}

}
