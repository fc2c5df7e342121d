package util;

import java.io.File;

/**
 * The app's own cache folder (cache/files), set by CacheTask at start-up.
 */
public final class CacheFolder {

	public static File cacheDir;

	private CacheFolder() {
	}
}
