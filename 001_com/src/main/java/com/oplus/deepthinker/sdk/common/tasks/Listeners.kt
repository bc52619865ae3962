package com.oplus.deepthinker.sdk.common.tasks

fun interface OnCanceledListener {
    fun onCanceled()
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnExceptionListener {
    fun onException(exception: Exception)
}

fun interface OnFailureListener {
    fun onFailure(code: Int, message: String?)
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

/**
 * One listener waiting on a task; told each time the task completes.
 */
interface PendingResult<TResult> {
    fun onComplete(task: Task<TResult>)
}
