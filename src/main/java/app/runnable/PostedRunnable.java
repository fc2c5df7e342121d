package app.runnable;

import android.view.View;

import org.galtafen.activities.AddChildActivity;

/**
 * The app's merged Runnable; kind picks the owner and what runs.
 */
public final class PostedRunnable implements Runnable {

    public final Object owner;
    public final int kind;

    public PostedRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                // Brings the consent section at the bottom of the form into view.
                ((AddChildActivity) owner).scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            case 13: {
                // Two seconds after the inbox resumes: asks once for leave to show notifications
                // (Android 13 on); InboxActivity's onRequestPermissionsResult gets request code 1.
                org.galtafen.fragments.InboxFragment fragment = (org.galtafen.fragments.InboxFragment) owner;
                android.app.Activity activity = fragment.getActivity();
                if (activity != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                        && androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(activity,
                            new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
                break;
            }
            default:
                break;
        }
    }
}
