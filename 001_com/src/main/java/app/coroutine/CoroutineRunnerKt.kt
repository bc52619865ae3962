/*
 * Runs a suspend block at once on the caller's thread and turns its first outcome into a
 * completion state. A suspended block, or one whose children are still running, gives
 * COROUTINE_SUSPENDED. A failure is rethrown, and any other result is unboxed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState

internal fun <T> ScopeCoroutine<T>.runUndispatched(
    receiver: ScopeCoroutine<T>,
    block: suspend ScopeCoroutine<T>.() -> T
): Any? {
    val resultState: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (exception: Throwable) {
        // A synchronous throw becomes a failed state, so makeCompletingOnce records it like any
        // other completion.
        CompletedExceptionally(exception)
    }
    if (resultState === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(resultState)
    // children are still running, so the caller has to suspend
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}
