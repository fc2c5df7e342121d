/*
 * Feeds AbstractRandomSource the Random held in randomStorage, read through get on every call and
 * cast to Random.
 */
package random;

import threadlocal.ThreadLocalStorage;

import java.util.Random;

public final class ThreadLocalRandomSource
        extends AbstractRandomSource {

    public final ThreadLocalStorage randomStorage = new ThreadLocalStorage(6);

    @Override
    public final Random getRandom() {
        return (Random) this.randomStorage.get();
    }
}
