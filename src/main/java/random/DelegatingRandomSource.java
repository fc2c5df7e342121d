/*
 * Forwards nextInt to the platform default source; serialization writes the holder instead, which
 * resolves back to the shared delegating instance.
 */
package random;

import java.io.Serializable;

public final class DelegatingRandomSource extends RandomSource implements Serializable {

    public DelegatingRandomSource(int i) {
    }

    private final Object writeReplace() {
        return RandomSourceHolder.INSTANCE;
    }

    @Override
    public final int nextInt() {
        return RandomSource.DEFAULT_SOURCE.nextInt();
    }
}
