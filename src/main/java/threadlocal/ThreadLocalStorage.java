package threadlocal;

import java.util.Random;

/**
 * A per-thread value; kind 6 holds each thread's own Random.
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
