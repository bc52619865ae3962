package com.oplus.channel.server.utils

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Threads named "<name>-<n>".
 */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger(0)

    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
}
