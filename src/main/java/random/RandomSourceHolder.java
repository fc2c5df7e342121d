/*
 * Serialized form of the delegating source: readResolve swaps each deserialized holder for
 * RandomSource.DELEGATING_SOURCE.
 */
package random;

import java.io.Serializable;

public final class RandomSourceHolder implements Serializable {

    public static final RandomSourceHolder INSTANCE = new RandomSourceHolder();

    private final Object readResolve() {
        return RandomSource.DELEGATING_SOURCE;
    }
}
