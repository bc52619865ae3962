package com.garsatia.server.content.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

object CoroutineUtils {
    object DispatcherProvider {
        /** The context of a background job of its own: IO threads, a failure not cancelling others. */
        @JvmStatic
        fun createJob(dispatchers: Dispatchers): CoroutineContext = dispatchers.IO + SupervisorJob()
    }
}
