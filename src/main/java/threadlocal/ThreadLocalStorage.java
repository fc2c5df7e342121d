package threadlocal;

import java.util.Random;

/**
 * A per-thread value as random.ThreadLocalRandomSource uses it (the Kotlin runtime's own is not
 * public); kind 6 holds each thread's own Random.
 */
public class ThreadLocalStorage extends ThreadLocal<Object> {
    public final int kind;

    public ThreadLocalStorage(int kind) {
        this.kind = kind;
    }

    @Override
    protected Object initialValue() {
        switch (kind) {
            case 6:
                return new Random();
            default:
                return null;
        }
    }
}
