package util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first (by last modification), so a running total keeps the newest ones.
 * kind is the ordering asked for; 12 (CacheTask) is the only one.
 */
public final class NewestFirstComparator implements Comparator<File> {

	public final int kind;

	public NewestFirstComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public int compare(File lhs, File rhs) {
		return Long.compare(rhs.lastModified(), lhs.lastModified());
	}
}
