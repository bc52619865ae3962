package app.carousel.snap

import android.view.View
import p0.b_2
import p0.c_2
import p0.d_2

class ScaleAnimatorHolder(view: View) {

    /**
     * Starts at 0.25, matching the stiffness in createSpringAnimation, until applyScale replaces
     * it.
     */
    var scale = 0.25f
        private set

    val scaleXAnimation by lazy { createSpringAnimation(view, b_2.s) }

    val scaleYAnimation by lazy { createSpringAnimation(view, b_2.t) }

    fun setPosition(position: Float) {
        scaleYAnimation.s(position)
        scaleXAnimation.s(position)
    }

    fun cancel() {
        scaleXAnimation.d()
        scaleYAnimation.d()
    }

    /**
     * Both animations are cancelled before their springs are swapped, so neither keeps the old
     * spring.
     */
    fun applyScale(value: Float) {
        scaleYAnimation.d()
        scaleXAnimation.d()
        scaleXAnimation.y(d_2().g(value))
        scaleYAnimation.y(d_2().g(value))
        scale = value
    }

    private fun createSpringAnimation(view: View, property: b_2.r_2): c_2 =
        c_2(view, property).y(d_2().d(0.0f).g(0.25f))

    companion object
}
