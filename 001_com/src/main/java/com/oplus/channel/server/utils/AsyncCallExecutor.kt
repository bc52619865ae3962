package com.oplus.channel.server.utils

import app.dispatch.NamedThreadFactory2 as NamedThreadFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs calls off the caller's thread; calls under one key run one after another.
 */
enum class AsyncCallExecutor {
    INSTANCE;

    private val executors = ConcurrentHashMap<String, ExecutorService>()

    fun run(key: String, block: () -> Unit) {
        executors.getOrPut(key) { Executors.newSingleThreadExecutor(NamedThreadFactory("channel_$key")) }.execute {
            runCatching(block).onFailure { LogUtil.e("AsyncCallExecutor", "run $key error: ${it.message}") }
        }
    }
}
