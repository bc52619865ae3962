/*
 * Runs a block while holding the read or write lock of a ReentrantReadWriteLock, and always
 * unlocks in finally, even when the block throws.
 */
package app.groupcard.broadcast

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * 统一读写锁
 */
fun <T> ReentrantReadWriteLock.withReadLock(action: () -> T): T =
    readLock().withLock(action)

fun <T> ReentrantReadWriteLock.withWriteLock(action: () -> T): T =
    writeLock().withLock(action)

private fun <T> Lock.withLock(action: () -> T): T {
    lock()
    return try {
        action()
    } finally {
        unlock()
    }
}
