package c5;

import java.io.File;

/**
 * The app's own cache folder (cache/files), set by CacheTask at start-up.
 */
public final class b_2 {

	public static File cacheDir;

	private b_2() {
	}
}
