/*
 * Launches a block on the IO scope and reports its failure through an optional callback instead of
 * propagating it.
 */
package com.oplus.ums.card.common.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CardConfigCoroutine {
    fun runOnMultiCoroutineScope(
        run: suspend CoroutineScope.() -> Unit,
        onFailure: ((Throwable) -> Unit)?,
    ) : Job {
        return CoroutineScopes.getIoScope().launch {
            // Any Throwable is caught, including cancellation.
            runCatching {
                run()
            }.onFailure {
                onFailure?.invoke(it)
            }
        }
    }
}
