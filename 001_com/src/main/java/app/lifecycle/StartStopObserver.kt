/*
 * Mirrors a lifecycle owner's started state into the target's started flag, which is set true on
 * ON_START and false on ON_STOP.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class StartStopObserver(
    private val target: StartTrackedComponent,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Other events, including ON_DESTROY, leave the flag unchanged.
        when (event) {
            Lifecycle.Event.ON_START -> {
                target.started = true
            }

            Lifecycle.Event.ON_STOP -> {
                target.started = false
            }

            else -> Unit
        }
    }
}
