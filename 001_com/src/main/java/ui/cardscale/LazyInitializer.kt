/*
 * A function object whose result depends on kind. Kind 0 casts first to Context and second to
 * GestureDispatcher and builds a GestureDetector that forwards single taps. Any other kind returns
 * a formatted string built from both values.
 */
package ui.cardscale

import android.content.Context
import android.view.GestureDetector

import com.garsatia.teltavel.calendarui.view.GestureDispatcher
import com.garsatia.teltavel.calendarui.view.SingleTapForwarder

class LazyInitializer(val kind: Int, val first: Any, val second: Any) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> GestureDetector(first as Context, SingleTapForwarder(second as GestureDispatcher))
        else -> {
            val f = first; val s = second
            "query seedlings: ($f) for $s"
        }
    }
}
