/*
 * Records one outcome under a lock and tells every registered PendingResult once it is set.
 * Listeners are wrapped in pending results of the matching kind and kept in a list; whichever of
 * setResult, setErrorInfo, setException or cancelTask runs first completes the task, and later
 * calls change nothing. Notification happens outside the lock on a copied list, so listeners' work
 * does not hold the lock.
 */
package com.oplus.deepthinker.sdk.common.tasks.impl

import com.oplus.deepthinker.sdk.common.tasks.ITask
import com.oplus.deepthinker.sdk.common.tasks.OnCanceledListener
import com.oplus.deepthinker.sdk.common.tasks.OnCompleteListener
import com.oplus.deepthinker.sdk.common.tasks.OnExceptionListener
import com.oplus.deepthinker.sdk.common.tasks.OnFailureListener
import com.oplus.deepthinker.sdk.common.tasks.OnSuccessListener
import com.oplus.deepthinker.sdk.common.tasks.PendingResult
import com.oplus.deepthinker.sdk.common.tasks.Task
import com.oplus.deepthinker.sdk.common.tasks.TaskExecutors
import java.util.concurrent.Executor

/**
 * The task that TaskCompletionSource completes. Listeners added after completion are told at
 * once; listeners without an executor run on the main thread.
 */
class TaskImpl<TResult> : Task<TResult>() {
    private val lock = Any()
    private val pendingResults = ArrayList<PendingResult<TResult>>()
    private var result: TResult? = null
    private var exception: Exception? = null
    private var errorCode = 0
    private var errorMessage: String? = null
    private var complete = false
    private var canceled = false
    private var failure = false

    private fun defaultExecutor(): Executor = TaskExecutors.getInstance().getMainThread()

    private fun addPendingResult(pendingResult: PendingResult<TResult>): ITask<TResult> {
        // Adding and reading complete in one locked step means a listener is either in the list
        // when complete() copies it or sees complete true here, so it is told exactly once and
        // never missed.
        val done = synchronized(lock) {
            pendingResults.add(pendingResult)
            complete
        }
        if (done) {
            pendingResult.onComplete(this)
        }
        return this
    }

    private fun complete(update: () -> Unit) {
        val toNotify = synchronized(lock) {
            // This return leaves complete() itself, since synchronized is inline; a task that
            // already has an outcome keeps it, so a second setter or a cancel after a result
            // changes nothing and notifies no one.
            if (complete) return
            update()
            complete = true
            // A copy is taken so the list can be walked outside the lock while other threads still
            // add listeners.
            pendingResults.toList()
        }
        toNotify.forEach { it.onComplete(this) }
    }

    override fun addOnCanceledListener(listener: OnCanceledListener) = addOnCanceledListener(defaultExecutor(), listener)

    override fun addOnCompleteListener(listener: OnCompleteListener<TResult>) = addOnCompleteListener(defaultExecutor(), listener)

    override fun addOnExceptionListener(listener: OnExceptionListener) = addOnExceptionListener(defaultExecutor(), listener)

    override fun addOnFailureListener(listener: OnFailureListener) = addOnFailureListener(defaultExecutor(), listener)

    override fun addOnSuccessListener(listener: OnSuccessListener<TResult>) = addOnSuccessListener(defaultExecutor(), listener)

    override fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener) =
        addPendingResult(OnCanceledPendingResult(executor, listener))

    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>) =
        addPendingResult(OnCompletePendingResult(executor, listener))

    override fun addOnExceptionListener(executor: Executor, listener: OnExceptionListener) =
        addPendingResult(OnExceptionPendingResult(executor, listener))

    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) =
        addPendingResult(OnFailurePendingResult(executor, listener))

    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<TResult>) =
        addPendingResult(OnSuccessPendingResult(executor, listener))

    override fun cancelTask(): Boolean {
        // A task with an outcome can't be canceled and reports false. If another setter wins
        // between this check and complete(), complete() does nothing and isCanceled() returns
        // false.
        if (isComplete()) {
            return false
        }
        complete { canceled = true }
        return isCanceled()
    }

    override fun getErrorCode(): Int = synchronized(lock) { errorCode }

    override fun getErrorMessage(): String? = synchronized(lock) { errorMessage }

    override fun getException(): Exception? = synchronized(lock) { exception }

    override fun getResult(): TResult? = synchronized(lock) { result }

    override fun isCanceled(): Boolean = synchronized(lock) { canceled }

    override fun isComplete(): Boolean = synchronized(lock) { complete }

    override fun isException(): Boolean = synchronized(lock) { exception != null }

    override fun isFailure(): Boolean = synchronized(lock) { failure }

    /**
     * Success means completed with none of the other outcomes; setResult(null) still counts, so a
     * successful task may have a null result.
     */
    override fun isSuccessful(): Boolean = synchronized(lock) { complete && !canceled && !failure && exception == null }

    override fun setErrorInfo(code: Int, message: String?) = complete {
        failure = true
        errorCode = code
        errorMessage = message
    }

    override fun setException(exception: Exception) = complete { this.exception = exception }

    override fun setResult(result: TResult?) = complete { this.result = result }
}
