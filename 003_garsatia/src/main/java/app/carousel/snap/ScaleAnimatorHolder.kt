/*
 * Drives a view's X and Y scale with a pair of lazily created springs that are always handled
 * together. setPosition sends both to one target and cancel stops both, while applyScale stops
 * them, gives each a spring built from the new value and records that value.
 */
package app.carousel.snap

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

class ScaleAnimatorHolder(view: View) {

    /**
     * Starts at 0.25, matching the response of the initial springs, until applyScale changes it.
     */
    var scale = 0.25f
        private set

    val scaleXAnimation by lazy { createSpringAnimation(view, DynamicAnimation.SCALE_X) }

    val scaleYAnimation by lazy { createSpringAnimation(view, DynamicAnimation.SCALE_Y) }

    fun setPosition(position: Float) {
        scaleYAnimation.animateToFinalPosition(position)
        scaleXAnimation.animateToFinalPosition(position)
    }

    fun cancel() {
        scaleXAnimation.cancel()
        scaleYAnimation.cancel()
    }

    fun applyScale(value: Float) {
        scaleYAnimation.cancel()
        scaleXAnimation.cancel()
        scaleXAnimation.setSpring(springForce(response = value))
        scaleYAnimation.setSpring(springForce(response = value))
        scale = value
    }

    private fun createSpringAnimation(view: View, property: DynamicAnimation.ViewProperty): SpringAnimation =
        SpringAnimation(view, property).setSpring(springForce(response = 0.25f, bounce = 0.0f))

    companion object
}
