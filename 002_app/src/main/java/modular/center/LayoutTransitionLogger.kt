/*
 * Logs the start and end of each LayoutTransition change under the log tag of the
 * ModularCenterCommon it is given. Each callback passes Logger2.log a lambda, and that lambda
 * builds the message from the changing view, its container and the visibility value.
 */
package modular.center

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import app.card.Logger2

class LayoutTransitionLogger(val center: ModularCenterCommon) :
    LayoutTransition.TransitionListener {

    /**
     * Produces text like "LayoutTransition endTransition: <view>, <container> <visibility>". A
     * null view or container is written as the text null by StringBuilder.append.
     */
    private fun buildEndMessage(
        view: View?,
        container: ViewGroup?,
        currentVisibility: Int
    ) = StringBuilder().apply {
        append("LayoutTransition endTransition: ")
        append(view)
        append(", ")
        append(container)
        append(" ")
        append(currentVisibility)
    }.toString()

    /**
     * Uses the same layout as buildEndMessage, with only the startTransition label different.
     */
    private fun buildStartMessage(
        view: View?,
        container: ViewGroup?,
        currentVisibility: Int
    ) = StringBuilder().apply {
        append("LayoutTransition startTransition: ")
        append(view)
        append(", ")
        append(container)
        append(" ")
        append(currentVisibility)
    }.toString()

    override fun endTransition(
        transition: LayoutTransition?,
        container: ViewGroup?,
        view: View?,
        currentVisibility: Int
    ) {
        Logger2.log(center.logTag) {
            buildEndMessage(view, container, currentVisibility)
        }
    }

    override fun startTransition(
        transition: LayoutTransition?,
        container: ViewGroup?,
        view: View?,
        currentVisibility: Int
    ) {
        Logger2.log(center.logTag) {
            buildStartMessage(view, container, currentVisibility)
        }
    }
}
