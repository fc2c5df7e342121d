/*
 * Finishes a questions request. With showConfirm set, a ServerResponse opens the confirm screen
 * and closes the questions activity. With a fragment callback, any other result turns the
 * fragment's next button back on so the step can be retried.
 */
package app.activity;

import android.content.Intent;

import app.data.ApiTask;
import app.inbox.QuestionsFragment;
import org.galtafen.activities.QuestionsActivity;
import org.galtafen.activities.QuestionsConfirmActivity;
import org.galtafen.model.ServerResponse;

public final class QuestionsResultTask extends ApiTask {

    public final QuestionsActivity activity;
    public final boolean showConfirm;
    public final QuestionsFragment callback;

    /**
     * activity and context share a type but are separate parameters; only context goes to the base
     * task.
     */
    public QuestionsResultTask(QuestionsActivity activity, QuestionsActivity context, boolean showConfirm, QuestionsFragment callback) {
        super(context);
        this.activity = activity;
        this.showConfirm = showConfirm;
        this.callback = callback;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (showConfirm && result instanceof ServerResponse) {
            final Intent intent = new Intent(activity.getApplicationContext(), QuestionsConfirmActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
        if (callback != null) {
            if (!(result instanceof ServerResponse)) {
                callback.nextButton.setEnabled(true);
            }
        }
    }
}
