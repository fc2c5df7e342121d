package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.util.Pair;

/**
 * Remembers whether the device was online and whom to tell when that changes (Glide's own
 * connectivity monitor is not public).
 */
public class ConnectivityWatcher {
    public boolean connected;
    public final Pair listener;

    public ConnectivityWatcher(Context context, Pair listener) {
        this.listener = listener;
        this.connected = checkConnected(context);
    }

    public static boolean checkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
