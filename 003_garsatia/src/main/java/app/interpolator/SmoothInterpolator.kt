package app.interpolator

import android.view.animation.PathInterpolator

/**
 * The group card's default ease: a cubic bezier that starts and ends gently.
 */
open class SmoothInterpolator : PathInterpolator(0.33f, 0f, 0.67f, 1f)
