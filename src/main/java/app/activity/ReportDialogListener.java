/*
 * Dialog button handler for the report screen. Mode 0 closes the dialog and asks the server to
 * remove the shown dependent, with ReportResultTask mode 1 applying the reply. Any other mode only
 * closes the dialog.
 */
package app.activity;

import android.content.DialogInterface;
import android.net.Uri;

import app.data.ApiRequest;
import org.galtafen.activities.ReportDetailActivity;
import org.galtafen.model.RemoveDependent;
import org.galtafen.model.ServerResponse;

public final class ReportDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final ReportDetailActivity activity;

    public ReportDialogListener(ReportDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // The button argument is not read; each instance's mode alone decides what happens.
        switch (mode) {
            case 0:
                dialog.dismiss();
                final RemoveDependent remove = new RemoveDependent();
                remove.dependentId = activity.person.id;
                final Uri uri = Uri.parse("https://service.example/api/user/dependent/remove");
                final ApiRequest apiRequest = new ApiRequest(uri, ServerResponse.class, remove);
                new ReportResultTask(activity, activity, 1).execute(new ApiRequest[]{apiRequest});
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
