package app.util;

/**
 * Counts requests in flight; callers change it while holding the counter's own monitor.
 */
public final class PendingCounter {
    public int count;
}
