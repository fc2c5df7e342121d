/*
 * Implements nextInt by delegating each call to the java.util.Random that the subclass's getRandom
 * returns.
 */
package random;

import java.util.Random;

public abstract class AbstractRandomSource extends RandomSource {
    
    @Override
    public final int nextInt() {
       return this.getRandom().nextInt();
    }

    public abstract Random getRandom();
}
