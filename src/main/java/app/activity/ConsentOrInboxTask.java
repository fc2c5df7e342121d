/*
 * Completes two separate API calls, chosen by taskType: 0 ends a consent post for a
 * ReportSickActivity, and any other value ends an inbox reload for a NewMessageFragment. target
 * and extra are typed by that choice: the activity and the Person for consent, or the fragment and
 * the wanted item id for the reload. A successful consent sends the report. A reloaded inbox is
 * searched for the item so its thread can open, and otherwise the host screen closes.
 */
package app.activity;

import android.content.ContextWrapper;
import android.content.Intent;

import app.data.ApiTask;
import app.inbox.NewMessageFragment;
import org.galtafen.activities.ReportSickActivity;
import org.galtafen.activities.ThreadContentActivity;
import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.fragments.InboxFragment;
import org.galtafen.model.Person;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.messages.InboxItem;
import org.galtafen.model.messages.InboxItems;

/**
 * ConsentOrInboxTask - handles consent post results and inbox reloads.
 */
public final class ConsentOrInboxTask extends ApiTask {

    public final int    taskType;

    public final Object target;

    public final Object extra;

    /**
     * onPostExecute casts target and extra to the types its branch expects, so callers must pair
     * taskType with matching objects or a ClassCastException follows.
     */
    public ConsentOrInboxTask(Object target, ContextWrapper context, Object extra, final int taskType) {
        super(context);
        this.taskType = taskType;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onPostExecute(final Object result) {
        if (this.taskType == 0) { // consent posted
            super.onPostExecute(result);
            if (result instanceof ServerResponse && ((ServerResponse) result).success) {
                // A successful ServerResponse counts as consent given. The person is updated
                // locally and the report is sent straight away.
                final Person activePerson = (Person) this.extra;
                activePerson.consentGiven = true;
                final ReportSickActivity reportActivity = (ReportSickActivity) this.target;
                reportActivity.sendReport();
            } else {
                // On failure or refusal the posting state ends so the user can retry.
                final ReportSickActivity reportActivity = (ReportSickActivity) this.target;
                reportActivity.dismissDialog();
            }
        } else {
            super.onPostExecute(result);
            final NewMessageFragment fragment = (NewMessageFragment) this.target;
            // The progress dialog closes before the result is examined, so it goes away on success
            // and on failure alike.
            fragment.progressDialog.dismiss();
            if (result instanceof InboxItems) {
                final InboxItems reloaded = (InboxItems) result;
                // Items are compared to extra with equals, so extra must be the same kind of id
                // object that getItemId returns; the first match wins.
                for (final InboxItem item : reloaded.items) {
                    if (item.getItemId().equals(this.extra)) {
                        InboxFragment.resolveItemReferences(fragment.galtafen, item);
                        // Found the matching message. Show it.
                        fragment.galtafen.state.setActiveInboxItem(item);
                        final Intent intent = new Intent(fragment.host, ThreadContentActivity.class);
                        // The item travels to the thread screen as JSON made by the app's shared
                        // Gson instance.
                        intent.putExtra("BUNDLE_NEW_ITEM", GaltafenApp.gson.toJson(item));
                        fragment.startActivity(intent);
                        fragment.host.finish();
                        fragment.host.overridePendingTransition(0, R.anim.fade_out);
                        return;
                    }
                }
                // When no item matches, the screen still closes without opening a thread.
                fragment.host.finish();
            } else {
                fragment.host.finish();
            }
        }
    }
}
