/*
 * Completes the drawer's server requests. Mode 0 stores a dependents list and updates the user's
 * dependent count; every other mode stores a CurrentReports result. Each path lowers the owner's
 * pendingRequests and redraws the drawer once it drops below one. Only mode 0 dismisses the
 * progress dialog.
 */
package app.inbox;

import java.util.ArrayList;
import java.util.List;

import app.activity.GaltafenActivityBase;
import app.data.ApiTask;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.CurrentReports;

public final class ResultTask extends ApiTask {
    public final int mode;
    public final DrawerFragment owner;

    public ResultTask(final DrawerFragment drawerFragment, final GaltafenActivityBase activity, int mode) {
        super(activity);
        this.mode = mode;
        this.owner = drawerFragment;
    }

    private void handleResult(final Object result) {
        super.onPostExecute(result);
        if (result instanceof CurrentReports) {
            GaltafenApp.instance.state.setCurrentReports((CurrentReports)result);
        }

        int remaining;
        synchronized (this) {
            // The decremented value is kept in a local, so the check below uses this response's
            // own count. With two requests in flight, the first response leaves 1 and only the
            // second, reaching 0, redraws.
            remaining = --owner.pendingRequests;
        }
        // refresh once all pending requests are done
        if (remaining < 1) {
            owner.refreshDrawer();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0: {
                // dependents loaded
                super.onPostExecute(result);
                // Any other result leaves the dependents unchanged but still counts as a finished
                // request.
                if (result instanceof List) {
                    owner.galtafen.state.setDependents((ArrayList) result);
                    if (owner.galtafen.state.getDependents() != null) {
                        owner.galtafen.state.getLoginResponse().userInfo
                                .setDependentCount(owner.galtafen.state.getDependents().size());
                    }
                }
                int remaining;
                synchronized (this) {
                    remaining = --owner.pendingRequests;
                }
                if (remaining < 1) {
                    owner.progressDialog.dismiss();
                    owner.refreshDrawer();
                }
                return;
            }
            default:
                handleResult(result);
                return;
        }
    }
}
