package loaders;

import android.os.AsyncTask;

import org.galtafen.activities.SplashActivity;

/**
 * The app's merged background task, run with no parameters; kind picks the owner and the work.
 */
public final class RegisterDeviceTask extends AsyncTask<Void, Void, Object> {

    public final Object owner;
    public final int kind;

    public RegisterDeviceTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    protected Object doInBackground(Void... params) {
        switch (kind) {
            case 1:
                // Registers the device ahead of sign in or sign up; registerDevice blocks, so it
                // runs here off the main thread.
                ((SplashActivity) owner).app.registerDevice();
                return null;
            case 2:
                // The inbox registers the device again on creation (a changed push token or app
                // version); registerDevice blocks, so it runs here off the main thread.
                ((org.galtafen.fragments.InboxFragment) owner).galtafen.registerDevice();
                return null;
            default:
                return null;
        }
    }
}
