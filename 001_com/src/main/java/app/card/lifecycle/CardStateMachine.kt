/*
 * Tracks one card's lifecycle position and turns each change into listener calls, using the
 * declaration order of LifeCycleValue as the lifecycle order. A forward move walks every value
 * between the current one and the target, firing each callback in turn. A backward move is allowed
 * only from Pause to Resume. setState does the actual assignment and dispatch, and it swallows
 * listener failures so a walk is not cut short.
 */
package app.card.lifecycle

import com.oplus.advice.persistentcontainer.lifecycle.LifecycleCallback
import app.log.AppLogger
import garsatia.app.ICardLifecycle.LifeCycleValue
import text.StringFormatter

class CardStateMachine(id: String, listener: CardLifeCycleManager.CardLifeCycleListener) {
    val listener: LifecycleCallback = listener
    val logTag = StringFormatter.format("CardStateManager_", id)
    /**
     * Renames the JVM setter so it does not clash with the public setState(LifeCycleValue) method
     * below.
     */
    @set:JvmName("assignState")
    var state: LifeCycleValue = LifeCycleValue.Unknown

    /**
     * A target equal to the current state does nothing unless doAnyway is true, in which case its
     * callback fires again.
     */
    fun moveTo(newState: LifeCycleValue, doAnyway: Boolean) {
        if (newState > state) {
            moveForward(newState)
        } else if (newState == state) {
            if (doAnyway) {
                this.setState(newState)
            }
        } else if (newState < state) {
            moveBackward(newState)
        }
    }

    private fun moveForward(target: LifeCycleValue) {
        // Steps one ordinal at a time: moving from ordinal 1 toward ordinal 3, it sets 2 and then
        // 3 and fires both callbacks.
        while (target > state) {
            val nextOrdinal = state.ordinal + 1
            val nextState = when (nextOrdinal) {
                in LifeCycleValue.entries.indices -> LifeCycleValue.entries[nextOrdinal]
                else -> {
                    if (AppLogger.printer.shouldPrint(3, logTag, "")) {
                        AppLogger.v(logTag, "moveForward, nextOrdinal=$nextOrdinal state=$state, return", false, "", false, 1, false, null)
                    }
                    return
                }
            }
            setState(nextState)
        }
    }

    private fun moveBackward(target: LifeCycleValue) {
        // Any other backward request, such as one made from a state other than Pause, logs and
        // leaves the state unchanged.
        while (target < state) {
            // Only Pause -> Resume may go backwards
            val nextState = when {
                state == LifeCycleValue.Pause && target == LifeCycleValue.Resume -> LifeCycleValue.Resume
                else -> {
                    if (AppLogger.printer.shouldPrint(3, logTag, "")) {
                        AppLogger.v(logTag, "moveBackward, target=$target state=$state, return", false, "", false, 1, false, null)
                    }
                    return
                }
            }
            setState(nextState)
        }
    }

    fun setState(target: LifeCycleValue) {
        // State is assigned before dispatch, so it stays changed even if the callback throws.
        state = target
        if (AppLogger.printer.shouldPrint(3, logTag, "")) {
            AppLogger.v(logTag, "Set state to $state", false, "", false, 1, false, null)
        }
        try {
            when (state) {
                LifeCycleValue.Unknown -> {
                }

                LifeCycleValue.Create -> listener.onCreate()
                LifeCycleValue.Unsubscribe -> listener.onUnsubscribe()
                LifeCycleValue.Subscribe -> listener.onSubscribe()
                LifeCycleValue.Start -> listener.onStart()
                LifeCycleValue.Resume -> listener.onResume()
                LifeCycleValue.Pause -> listener.onPause()
                LifeCycleValue.Stop -> listener.onStop()
                LifeCycleValue.Destroy -> listener.onDestroy()
            }
        } catch (e: Throwable) {
            if (AppLogger.printer.shouldPrint(5, logTag, "")) {
                AppLogger.w(logTag, "Error dispatching $state, caused by ${e.message}", false, "", false, 1, false, null)
            }
        }
    }

}
