/*
 * Adapts an OnExceptionListener to a PendingResult. When onComplete finds isException true, it
 * posts dispatchException to the stored executor, which reads the exception there and passes it
 * on.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnExceptionListener
import com.oplus.deepthinker.sdk.common.tasks.PendingResult
import com.oplus.deepthinker.sdk.common.tasks.Task
import java.util.concurrent.Executor

class OnExceptionPendingResult<TResult>(private val executor: Executor, private val listener: OnExceptionListener) :
    PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isException()) {
            executor.execute {
                dispatchException(task, this)
            }
        }
    }

    companion object {
        private fun notifyException(
            task: Task<*>, exceptionPendingResult: OnExceptionPendingResult<*>
        ) {
            val exception = task.getException()
            // A null exception is skipped, so a task that reports isException without storing one
            // never reaches the listener.
            if (exception != null) {
                exceptionPendingResult.listener.onException(exception)
            }
        }

        fun dispatchException(
            task: Task<*>, exceptionPendingResult: OnExceptionPendingResult<*>
        ) {
            notifyException(task, exceptionPendingResult)
        }
    }
}
