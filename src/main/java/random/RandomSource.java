/*
 * Base for int random sources, holding a shared delegating instance and a default source taken
 * from the platform.
 */
package random;

import platform.Platform;

public abstract class RandomSource {

    public abstract int nextInt();

    public static final DelegatingRandomSource DELEGATING_SOURCE = new DelegatingRandomSource(0);

    public static final RandomSource DEFAULT_SOURCE = Platform.INSTANCE.defaultRandom();
}
