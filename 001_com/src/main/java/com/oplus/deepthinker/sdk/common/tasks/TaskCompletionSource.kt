/*
 * Wraps one lazily created TaskImpl so a producer can settle it through cancelTask, setErrorInfo,
 * setException or setResult, each of which simply forwards. getTask hands consumers that same
 * instance typed as Task.
 */
package com.oplus.deepthinker.sdk.common.tasks

import com.oplus.deepthinker.sdk.common.tasks.impl.TaskImpl

class TaskCompletionSource<TResult> {
    private val taskImpl by lazy {
        TaskImpl<TResult>()
    }

    fun getTask(): Task<TResult> {
        return taskImpl
    }

    fun cancelTask() {
        taskImpl.cancelTask()
    }

    fun setErrorInfo(code: Int, message: String?) {
        taskImpl.setErrorInfo(code, message)
    }

    fun setException(exception: Exception) {
        taskImpl.setException(exception)
    }

    fun setResult(res: TResult?) {
        taskImpl.setResult(res)
    }
}
