package com.garsatia.server.content.utils

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job

/** Cancels the job, if one was started. */
fun cancelJob(job: Job?) {
    job?.cancel()
}

@JvmName("cancelThisJob")
fun Job?.cancelJob() = cancelJob(this)

fun Job?.cancelSafely() = cancelJob(this)

/** Shuts the dispatcher's thread down; work launched on it afterwards does not run. */
fun ExecutorCoroutineDispatcher.cancelContext() = close()

fun ExecutorCoroutineDispatcher.closeSafely() {
    runCatching { close() }
}
