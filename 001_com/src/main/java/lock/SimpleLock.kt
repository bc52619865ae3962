/*
 * Implements Locker by passing lock and unlock to a Lock, a new ReentrantLock unless one is given.
 * Subclasses cannot override unlock.
 */
package lock

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

open class SimpleLock @JvmOverloads constructor(
        private val lock: Lock = ReentrantLock()
        ) : Locker {

    override fun lock() {
        lock.lock()
    }

    final override fun unlock() {
        lock.unlock()
    }
}
