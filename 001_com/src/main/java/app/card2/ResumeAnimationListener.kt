/*
 * Reuses one captured value four ways, each cast to the type its callback needs. It can be a
 * function to call, a string for an onResume log line, or an Animator that is started when an
 * animation ends.
 */
package app.card2

import android.animation.Animator
import com.google.android.material.animation.AnimatableView
import com.oplus.statistics.util.Supplier
import functions.ValueConsumer
import mediautil.ListenerRegistry

// Holds one captured value; each implemented callback reads it as its own type.
class ResumeAnimationListener(val target: Any) : ListenerRegistry.Event<Any>, AnimatableView.Listener,
    Supplier<Any>, ValueConsumer<Any> {

    override fun accept(value: Any) {
        (target as Function1<Any, Unit>).invoke(value)
    }

    override fun get(): Any {
        return "onResume: " + (target as String)
    }

    override fun invoke(listener: Any) {
        listener as PlaybackListener
    }

    override fun onAnimationEnd() {
        (target as Animator).start()
    }
}
