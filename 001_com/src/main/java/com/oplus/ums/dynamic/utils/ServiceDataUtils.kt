package com.oplus.ums.dynamic.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The scope that the dynamic card runtime runs its stored-card work in, off the main thread; one
 * failing job does not cancel the others.
 */
object ServiceDataUtils : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO
}
