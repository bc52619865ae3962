package upk

import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs

/** A fixed set of locks; a key's hash picks its stripe, so keys on one stripe share a lock. */
class StripedLocks(val stripeCount: Int = 16) {
    val locks: Array<ReentrantLock?> = Array(stripeCount) { ReentrantLock() }

    /** Releases the stripe of the given hash. */
    fun unlock(hash: Int) {
        locks[abs(hash) % stripeCount]?.unlock()
    }
}
