/*
 * Random source backed by the calling thread's ThreadLocalRandom; nextLong returns values from
 * `from` inclusive up to `until` exclusive.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomBase() {

    override fun nextLong(from: Long, until: Long) =
        ThreadLocalRandom.current().nextLong(from, until)

    override fun asJavaRandom(): Random = ThreadLocalRandom.current()
}
