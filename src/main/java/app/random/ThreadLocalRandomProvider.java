/*
 * Supplies AbstractRandomSource with the calling thread's ThreadLocalRandom as its Random, checked
 * non-null through the Kotlin intrinsic.
 */
package app.random;

import kotlin.jvm.internal.Intrinsics;

import random.AbstractRandomSource;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends AbstractRandomSource {
    @Override
    public final Random getRandom() {
        // Each call returns the instance bound to the thread that makes the call.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
