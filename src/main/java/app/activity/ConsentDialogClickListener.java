/*
 * Acts on a consent dialog's buttons according to the type given at construction: 0 sends the
 * report, 1 only dismisses, and any other value posts consent for the active person. The consent
 * post shows the posting dialog and runs a ConsentOrInboxTask of type 0, whose result decides
 * whether the report is sent.
 */
package app.activity;

import android.content.DialogInterface;
import android.net.Uri;

import app.data.ApiRequest;
import org.galtafen.activities.ReportSickActivity;
import org.galtafen.model.Consent;
import org.galtafen.model.Dependent;
import org.galtafen.model.Person;
import org.galtafen.model.ServerResponse;

/**
 * Handle extra click events based on dialog type.
 */
public final class ConsentDialogClickListener implements DialogInterface.OnClickListener {
	public final int        buttonType;
	public final ReportSickActivity activity;

	public ConsentDialogClickListener(ReportSickActivity activity, int buttonType) {
		this.buttonType = buttonType;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (buttonType == 0) { // send the report.
			dialog.dismiss();
			activity.sendReport();
		} else if (buttonType == 1) { // cancel.
			dialog.dismiss();
		} else {
			dialog.dismiss();
			activity.showPostingDialog();
			Person person = activity.app.state.getActivePerson();
			Consent consent = new Consent();
			consent.given = true;
			// A dependentId is set only for dependents; for the account holder it is null.
			if (person instanceof Dependent) {
				consent.dependentId = person.id;
			} else {
				consent.dependentId = null;
			}
			Uri uri = Uri.parse("https://reports.example/api/user/consent");
			final ApiRequest request = new ApiRequest(uri,
					ServerResponse.class, consent);
			request.shouldCache = false;
			// The person is passed as extra so the task can mark that same object as consented.
			final ConsentOrInboxTask task = new ConsentOrInboxTask(activity, activity.app,
					person, 0);
			task.execute(new ApiRequest[] { request });

		}
	}
}
