/*
 * Adapts an OnSuccessListener to a PendingResult. When onComplete finds isSuccessful true, it
 * posts dispatchSuccess to the stored executor, which fetches the result there and hands it to the
 * listener.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.OnSuccessListener
import com.oplus.deepthinker.sdk.common.tasks.PendingResult
import com.oplus.deepthinker.sdk.common.tasks.Task
import java.util.concurrent.Executor

class OnSuccessPendingResult<TResult>(private val executor: Executor, private val listener: OnSuccessListener<TResult>) :
    PendingResult<TResult> {
    override fun onComplete(task: Task<TResult>) {
        if (task.isSuccessful()) {
            executor.execute {
                dispatchSuccess(task, this)
            }
        }
    }

    companion object {
        private fun <TResult> notifySuccess(
            task: Task<TResult>, onSuccessPendingResult: OnSuccessPendingResult<TResult>
        ) {
            val result = task.getResult()
            // A null result is dropped, so a successful task with no value never calls onSuccess.
            // CompletableFutureTasks reports a null supplier result through setErrorInfo instead.
            if (result != null) {
                onSuccessPendingResult.listener.onSuccess(result)
            }
        }

        fun <TResult> dispatchSuccess(
            task: Task<TResult>, onSuccessPendingResult: OnSuccessPendingResult<TResult>
        ) {
            notifySuccess(task, onSuccessPendingResult)
        }
    }
}
