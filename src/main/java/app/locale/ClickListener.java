package app.locale;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import io.codetail.animation.arcanimator.Side;

import app.data.ApiRequest;
import app.inbox.DrawerFragment;
import app.inbox.PrefsLoadTask;
import app.reveal.FabCollapseCallback;
import app.reveal.FabRevealController;
import app.reveal.RevealRunnable;
import app.ui.PersonListAdapter;

import org.galtafen.activities.AddChildActivity;
import org.galtafen.activities.QuestionsActivity;
import org.galtafen.activities.QuestionsConfirmActivity;
import org.galtafen.activities.ReportSickConfirmActivity;
import org.galtafen.activities.SettingsActivity;
import org.galtafen.fragments.NotificationPrefsFragment;
import org.galtafen.model.messages.NotificationPrefs;

/**
 * The app's merged click listener; kind picks the owner and what a tap does.
 */
public final class ClickListener implements View.OnClickListener {

    public final Object owner;
    public final int kind;

    public ClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3: {
                // Next on ReportSickConfirmActivity: the follow-up questions for the report just posted.
                ReportSickConfirmActivity activity = (ReportSickConfirmActivity) owner;
                activity.startActivity(new Intent(activity.getApplicationContext(), QuestionsActivity.class));
                activity.finish();
                break;
            }
            case 4: {
                // Shows or hides the detail text under the clicked row.
                View detail = (View) owner;
                detail.setVisibility(detail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            }
            case 6: {
                // The floating button of FabRevealController: the sheet grows out of it, the
                // reverse of animateCollapse. The overlay fades in, the button arcs to the sheet's
                // centre and, DELAY_OFFSET later, the reveal (RevealRunnable mode 0) replaces it;
                // FabCollapseCallback then clears busy and replays a hide asked for meanwhile.
                FabRevealController controller = (FabRevealController) owner;
                if (controller.busy || controller.expanded) break;
                controller.busy = true;
                View overlay = controller.menuAnimator.view;
                overlay.setAlpha(0f);
                overlay.setVisibility(View.VISIBLE);
                overlay.animate().alpha(1f).setDuration(FabRevealController.SHOW_DURATION)
                        .setInterpolator(controller.menuAnimator.interpolator).setListener(null).start();
                controller.saveCenter();
                View sheet = controller.revealAnimator.view;
                Side side = controller.revealAnimator.layoutDirection == View.LAYOUT_DIRECTION_RTL
                        ? Side.LEFT : Side.RIGHT;
                controller.fabAnimator.animate(Math.round(sheet.getX() + sheet.getWidth() / 2f),
                        Math.round(sheet.getY() + sheet.getHeight() / 2f), side, 0, 0.6f, null);
                new Handler().postDelayed(new RevealRunnable(controller,
                        new FabCollapseCallback(controller), 0), FabRevealController.DELAY_OFFSET);
                break;
            }
            case 7: {
                // The home button of QuestionsConfirmActivity: the questions are done.
                QuestionsConfirmActivity activity = (QuestionsConfirmActivity) owner;
                activity.app.questionsPrompt = null;
                activity.finish();
                break;
            }
            case 8: {
                // The add-child row of PersonListAdapter.
                PersonListAdapter adapter = (PersonListAdapter) owner;
                adapter.fragment.startActivity(new Intent(adapter.context, AddChildActivity.class));
                break;
            }
            case 9: {
                // A message row of MessageAdapter: it takes the tap and does nothing with it.
                break;
            }
            case 10: {
                // The add-child row of RowAdapter's person list.
                Context context = (Context) ((RowAdapter) owner).host;
                context.startActivity(new Intent(context, AddChildActivity.class));
                break;
            }
            case 11: {
                // The settings row of DrawerFragment.
                DrawerFragment drawer = (DrawerFragment) owner;
                drawer.startActivity(new Intent(drawer.host, SettingsActivity.class));
                break;
            }
            case 12: {
                // "Try again" on NotificationPrefsFragment: the preferences are loaded again.
                NotificationPrefsFragment fragment = (NotificationPrefsFragment) owner;
                fragment.errorLayout.setVisibility(View.GONE);
                fragment.progressLayout.setVisibility(View.VISIBLE);
                ApiRequest request = new ApiRequest(Uri.parse("https://app.example/api/nprefs"),
                        NotificationPrefs.class);
                new PrefsLoadTask(fragment, fragment.host, 0).execute(request);
                break;
            }
        }
    }
}
