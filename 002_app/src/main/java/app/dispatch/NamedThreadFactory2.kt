/*
 * Creates non-daemon, normal-priority threads named prefix-1-thread-N, where prefix is the given
 * name or "pool" when it is null or empty, and N counts from 1 per factory.
 */
package app.dispatch

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory2 constructor(name: String?) : ThreadFactory {

    /**
     * Per-instance and read once in init, so every factory's prefix holds 1, e.g.
     * sdp_io-1-thread-1, sdp_io-1-thread-2.
     */
    private val poolNumber = AtomicInteger(1)
    private val group: ThreadGroup
    private val threadNumber = AtomicInteger(1)
    private val namePrefix: String

    init {
        val securityManager = System.getSecurityManager()
        this.group = securityManager?.threadGroup ?: Thread.currentThread().threadGroup
        this.namePrefix = (if (name == null || name.isEmpty()) "pool-" else "$name-") + this.poolNumber.getAndIncrement() + "-thread-"
    }

    override fun newThread(runnable: Runnable?): Thread {
        val thread = Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L)
        // A new thread inherits daemon status and priority from the creating thread, so both are
        // reset here.
        if (thread.isDaemon) {
            thread.isDaemon = false
        }
        if (thread.priority != Thread.NORM_PRIORITY) {
            thread.priority = Thread.NORM_PRIORITY
        }
        return thread
    }

    companion object
}
