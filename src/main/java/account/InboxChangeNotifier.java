package account;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.tasks.ValueCallback;

/**
 * Tells the listeners, on the main thread, of each inbox item id that changed. The ids are not
 * kept: nothing reads them back, so the capacity the app gives is not used.
 */
public final class InboxChangeNotifier {

	public final List<ValueCallback> listeners = new ArrayList<ValueCallback>();

	public InboxChangeNotifier(int capacity) {
	}

	public void add(final String id) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ValueCallback listener : new ArrayList<ValueCallback>(listeners)) {
					listener.onValue(id);
				}
			}
		});
	}
}
