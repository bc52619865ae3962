/*
 * Adapts a java.util.concurrent Lock to DeviceCheck by passing lock and unlock straight through.
 * The lock defaults to a new ReentrantLock and is exposed to subclasses.
 */
package app.sync.lock

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

internal open class LockWrapper(protected val lock: Lock = ReentrantLock()) : DeviceCheck {
    override fun unlock() {
        lock.unlock()
    }

    override fun lock() {
        lock.lock()
    }
}
