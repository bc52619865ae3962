package app.carousel.snap

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * Drives a scroll with a spring: the spring moves a value toward a target and every frame hands
 * it to [onScroll]. Subclasses build the spring in [createAnimation].
 */
abstract class SpringAnimator {

    private var value = 0f

    protected val property = object : FloatPropertyCompat<SpringAnimator>("springScroll") {
        override fun getValue(target: SpringAnimator): Float = target.value

        override fun setValue(target: SpringAnimator, value: Float) {
            target.value = value
            target.onScroll(value)
        }
    }

    protected val animation: SpringAnimation by lazy { createAnimation() }

    abstract fun createAnimation(): SpringAnimation

    abstract fun onScroll(position: Float)

    /** Springs to the given position from where the value stands now. */
    open fun setScrollState(state: Int) {
        animation.animateToFinalPosition(state.toFloat())
    }

    /** Moves the target by [delta] from the spring's current target. */
    fun scrollBy(delta: Int) {
        val target = if (animation.isRunning) animation.spring.finalPosition else value
        animation.animateToFinalPosition(target + delta)
    }

    fun setStartVelocity(velocity: Int) {
        animation.setStartVelocity(velocity.toFloat())
    }

    fun isRunning(): Boolean = animation.isRunning

    fun isAnimating(): Boolean = animation.isRunning

    fun cancel() = animation.cancel()

    fun stop() = animation.cancel()

    open fun reset() {
        animation.cancel()
        value = 0f
        animation.spring.finalPosition = 0f
    }

    fun addEndListener(listener: DynamicAnimation.OnAnimationEndListener) {
        animation.addEndListener(listener)
    }

    fun removeEndListener(listener: DynamicAnimation.OnAnimationEndListener) {
        animation.removeEndListener(listener)
    }
}

/**
 * A spring given by its [response] (the period in seconds of the undamped spring) and its
 * [bounce] (0 settles without overshoot), as the group card's animations describe their springs.
 */
fun springForce(response: Float, bounce: Float = 0f): SpringForce = SpringForce().apply {
    val omega = 2 * Math.PI / response
    stiffness = (omega * omega).toFloat()
    dampingRatio = (1f - bounce).coerceAtLeast(0.01f)
}
