package account;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.tasks.ValueCallback;

/**
 * The last inbox item ids that changed (newest last), at most capacity of them. Each add tells the
 * listeners, on the main thread.
 */
public final class BoundedCache {

	public final int capacity;
	public final LinkedList<String> ids = new LinkedList<String>();
	public final List<ValueCallback> listeners = new ArrayList<ValueCallback>();

	public BoundedCache(int capacity) {
		this.capacity = capacity;
	}

	public void add(final String id) {
		synchronized (ids) {
			ids.remove(id);
			ids.addLast(id);
			while (ids.size() > capacity) {
				ids.removeFirst();
			}
		}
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
