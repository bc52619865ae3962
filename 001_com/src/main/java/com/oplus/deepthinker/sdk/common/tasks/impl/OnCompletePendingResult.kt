/*
 * Adapts an OnCompleteListener to a PendingResult and passes it the whole task, so the listener
 * can inspect the outcome itself. onComplete checks isComplete on the calling thread and, only
 * when it is true, posts the call to the stored executor.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnCompleteListener
import com.oplus.deepthinker.sdk.common.tasks.PendingResult
import com.oplus.deepthinker.sdk.common.tasks.Task
import java.util.concurrent.Executor

class OnCompletePendingResult<TResult>(private val executor: Executor, private val listener: OnCompleteListener<TResult>) :
    PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isComplete()) {
            // The listener runs later on the executor's thread, so it sees the task as it is at
            // that moment rather than when isComplete was checked.
            executor.execute {
                dispatchComplete<TResult>(this, task)
            }
        }
    }

    companion object {
        private fun <TResult> notifyComplete(
            onCompletePendingResult: OnCompletePendingResult<TResult>,
            task: Task<TResult>
        ) {
            onCompletePendingResult.listener.onComplete(task)
        }

        fun <TResult> dispatchComplete(
            onCompletePendingResult: OnCompletePendingResult<TResult>,
            task: Task<TResult>
        ) {
            notifyComplete(onCompletePendingResult, task)
        }
    }
}
