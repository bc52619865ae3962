/*
 * Declares a result that is set later and read back: the three setters record a value, an error
 * code with message, or an exception, and the is-queries tell which outcome happened. Each add
 * method returns an ITask so listener registrations can be chained; the forms without an executor
 * leave the choice of thread to the implementation.
 */
package com.oplus.deepthinker.sdk.common.tasks

import java.util.concurrent.Executor

/**
 * A result that arrives later: success with a result, failure with a code, an exception, or
 * cancellation; listeners hear of it on an executor.
 */
interface ITask<TResult> {
    fun addOnCanceledListener(listener: OnCanceledListener): ITask<TResult>
    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): ITask<TResult>
    fun addOnExceptionListener(listener: OnExceptionListener): ITask<TResult>
    fun addOnFailureListener(listener: OnFailureListener): ITask<TResult>
    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): ITask<TResult>
    fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener): ITask<TResult>
    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>): ITask<TResult>
    fun addOnExceptionListener(executor: Executor, listener: OnExceptionListener): ITask<TResult>
    fun addOnFailureListener(executor: Executor, listener: OnFailureListener): ITask<TResult>
    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<TResult>): ITask<TResult>
    fun cancelTask(): Boolean
    fun getErrorCode(): Int
    fun getErrorMessage(): String?
    fun getException(): Exception?
    fun getResult(): TResult?
    fun isCanceled(): Boolean
    fun isComplete(): Boolean
    fun isException(): Boolean
    fun isFailure(): Boolean
    /**
     * Separate from isComplete: a completed task may instead be canceled, failed or exceptional.
     */
    fun isSuccessful(): Boolean
    fun setErrorInfo(code: Int, message: String?)
    fun setException(exception: Exception)
    fun setResult(result: TResult?)
}
