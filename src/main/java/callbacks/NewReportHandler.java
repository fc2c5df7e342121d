package callbacks;

import android.content.Intent;

import app.data.ResultCallback;

import org.galtafen.activities.ReportSickActivity;
import org.galtafen.activities.ReportSickConfirmActivity;
import org.galtafen.activities.WhoReportForActivity;

/**
 * The app's merged result callback; kind picks the owner and what a result does.
 */
public final class NewReportHandler implements ResultCallback {

    public final Object owner;
    public final int kind;

    public NewReportHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onResult(Object result) {
        switch (kind) {
            case 15: {
                // The report is posted and the current reports reloaded: confirm it.
                ReportSickActivity activity = (ReportSickActivity) owner;
                activity.dismissDialog();
                activity.startActivity(new Intent(activity.getApplicationContext(), ReportSickConfirmActivity.class));
                activity.finish();
                break;
            }
            case 16: {
                // The dependents in the state are fresh (or unchanged on failure): list them again.
                WhoReportForActivity activity = (WhoReportForActivity) owner;
                try {
                    if (activity.refreshDialog.isShowing()) {
                        activity.refreshDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                activity.refreshDependents();
                break;
            }
            default:
                break;
        }
    }
}
