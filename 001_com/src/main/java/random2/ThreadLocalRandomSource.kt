/*
 * Serves numbers from the calling thread's ThreadLocalRandom. origin is inclusive and bound
 * exclusive, and a bound not above origin throws IllegalArgumentException.
 */
package random2

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.RandomBase

internal class ThreadLocalRandomSource : RandomBase() {

    override fun nextInt2(origin: Int, bound: Int): Int {
        return ThreadLocalRandom.current().nextInt(origin, bound)
    }

    override fun nextLong2(origin: Long, bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(origin, bound)
    }

    override fun getRandom(): Random = ThreadLocalRandom.current()
}
