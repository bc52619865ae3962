package coroutine.probe

import kotlin.coroutines.Continuation

/**
 * Hook that receives a coroutine frame; it intentionally does nothing.
 */
public fun probeFrame(frame: Continuation<*>) {
}
