package teltavel.display

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Resumes [continuation] with [value] only while it still waits (not resumed or cancelled before). */
fun <T> resumeSafely(value: T, continuation: CancellableContinuation<T>) {
    if (continuation.isActive) continuation.resume(value)
}
