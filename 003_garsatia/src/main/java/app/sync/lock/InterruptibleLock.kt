/*
 * Wraps a lock so that lock() waits in 50 ms tryLock slices and runs checkCancelled between
 * slices. This lets a cancellation check end the wait early. An InterruptedException goes to the
 * handler instead of propagating. The secondary constructor supplies a fresh ReentrantLock.
 */
package app.sync.lock

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

internal class InterruptibleLock constructor(
    lock: Lock,
    private val checkCancelled: Runnable,
    private val interruptedExceptionHandler: (InterruptedException) -> Unit
) : LockWrapper(lock) {
    constructor(
        checkCancelled: Runnable,
        interruptedExceptionHandler: (InterruptedException) -> Unit
    ) : this(
        ReentrantLock(),
        checkCancelled,
        interruptedExceptionHandler
    )

    override fun lock() {
        try {
            // Poll the lock so that cancellation is checked while waiting
            while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                // If checkCancelled throws, the exception leaves lock() and the lock is not held.
                checkCancelled.run()
            }
        } catch (ex: InterruptedException) {
            interruptedExceptionHandler(ex)
        }
    }
}
