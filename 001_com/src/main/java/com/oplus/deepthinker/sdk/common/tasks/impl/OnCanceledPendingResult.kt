/*
 * Adapts an OnCanceledListener to a PendingResult. onComplete checks the task's cancel state on
 * the calling thread and, only if the task is canceled, posts the listener call to the stored
 * executor. For any other outcome the listener is never called.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnCanceledListener
import com.oplus.deepthinker.sdk.common.tasks.PendingResult
import com.oplus.deepthinker.sdk.common.tasks.Task
import java.util.concurrent.Executor

class OnCanceledPendingResult<TResult>(private val executor: Executor, private val listener: OnCanceledListener) :
    PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isCanceled()) {
            executor.execute {
                dispatchCanceled(this)
            }
        }
    }

    companion object {
        private fun notifyCanceled(onCanceledPendingResult: OnCanceledPendingResult<*>) {
            onCanceledPendingResult.listener.onCanceled()
        }

        fun dispatchCanceled(onCanceledPendingResult: OnCanceledPendingResult<*>) {
            notifyCanceled(onCanceledPendingResult)
        }
    }
}
