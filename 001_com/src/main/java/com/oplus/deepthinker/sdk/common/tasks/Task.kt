/*
 * Gives a base for task objects whose default members refuse every operation. Each listener
 * registration, each result or error accessor, each setter and cancelTask throws
 * UnsupportedOperationException, while the five state queries return false. A concrete subclass
 * must override the members it supports, and any member it leaves alone fails loudly at runtime
 * rather than doing nothing. Producers such as TaskCompletionSource hand out their instances typed
 * as Task, so callers meet these defaults only where a subclass does not override them.
 */
package com.oplus.deepthinker.sdk.common.tasks

import java.util.concurrent.Executor

/**
 * Implements ITask, so every member below overrides an interface method; the class holds no state
 * of its own.
 */
abstract class Task<TResult> : ITask<TResult> {
    override fun addOnCanceledListener(listener: OnCanceledListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnCanceledListener is not implemented")
    }

    override fun addOnCompleteListener(listener: OnCompleteListener<TResult>): ITask<TResult> {
        throw UnsupportedOperationException("addOnCompleteListener is not implemented")
    }

    override fun addOnExceptionListener(listener: OnExceptionListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnExceptionListener is not implemented")
    }

    override fun addOnFailureListener(listener: OnFailureListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnFailureListener is not implemented")
    }

    override fun addOnSuccessListener(listener: OnSuccessListener<TResult>): ITask<TResult> {
        throw UnsupportedOperationException("addOnSuccessListener is not implemented")
    }

    /**
     * The executor overloads mirror the five single-argument registrations above and throw in the
     * same way unless overridden.
     */
    override fun addOnCanceledListener(executor: Executor, listener: OnCanceledListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnCanceledListener is not implemented")
    }

    override fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>): ITask<TResult> {
        throw UnsupportedOperationException("addOnCompleteListener is not implemented")
    }

    override fun addOnExceptionListener(executor: Executor, listener: OnExceptionListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnExceptionListener is not implemented")
    }

    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): ITask<TResult> {
        throw UnsupportedOperationException("addOnFailureListener is not implemented")
    }

    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<TResult>): ITask<TResult> {
        throw UnsupportedOperationException("addOnSuccessListener is not implemented")
    }

    override fun cancelTask(): Boolean {
        throw UnsupportedOperationException("cancelTask is not implemented")
    }

    override fun getErrorCode(): Int {
        throw UnsupportedOperationException("getErrorCode is not implemented")
    }

    override fun getErrorMessage(): String? {
        throw UnsupportedOperationException("getErrorMessage is not implemented")
    }

    override fun getException(): Exception? {
        throw UnsupportedOperationException("getException is not implemented")
    }

    override fun getResult(): TResult? {
        throw UnsupportedOperationException("getResult is not implemented")
    }

    /**
     * All five queries default to false. A subclass that overrides only the setters therefore
     * still reports an unfinished, unsuccessful task, and the pending-result classes then dispatch
     * nothing.
     */
    override fun isCanceled(): Boolean {
        return false
    }

    override fun isComplete(): Boolean {
        return false
    }

    override fun isException(): Boolean {
        return false
    }

    override fun isFailure(): Boolean {
        return false
    }

    override fun isSuccessful(): Boolean {
        return false
    }

    /**
     * The three setters throw by default, so a subclass that must accept results, exceptions or
     * error codes from TaskCompletionSource has to override all three.
     */
    override fun setErrorInfo(code: Int, message: String?) {
        throw UnsupportedOperationException("setErrorInfo is not implemented")
    }

    override fun setException(exception: Exception) {
        throw UnsupportedOperationException("setException is not implemented")
    }

    override fun setResult(result: TResult?) {
        throw UnsupportedOperationException("setResult is not implemented")
    }
}
