package platform;

import random.RandomSource;
import random.ThreadLocalRandomSource;

/**
 * What the platform gives random/ (the Kotlin runtime's own is not public and has other types).
 */
public class Platform {
    public static final Platform INSTANCE = new Platform();

    public RandomSource defaultRandom() {
        return new ThreadLocalRandomSource();
    }
}
