/*
 * Adapts an OnFailureListener to a PendingResult. If onComplete finds isFailure true, it posts a
 * call on the stored executor that hands the listener the task's error code and message.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnFailureListener
import com.oplus.deepthinker.sdk.common.tasks.PendingResult
import com.oplus.deepthinker.sdk.common.tasks.Task
import java.util.concurrent.Executor

class OnFailurePendingResult<TResult>(private val executor: Executor, private val listener: OnFailureListener) :
    PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isFailure()) {
            executor.execute {
                dispatchFailure(this, task)
            }
        }
    }

    companion object {
        private fun notifyFailure(
            failurePendingResult: OnFailurePendingResult<*>, task: Task<*>
        ) {
            // Code and message are read when this runs on the executor, not when onComplete
            // checked isFailure; the message may be null.
            failurePendingResult.listener.onFailure(task.getErrorCode(), task.getErrorMessage())
        }

        fun dispatchFailure(
            failurePendingResult: OnFailurePendingResult<*>, task: Task<*>
        ) {
            notifyFailure(failurePendingResult, task)
        }
    }
}
